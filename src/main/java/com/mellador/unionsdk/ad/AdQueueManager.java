/*
 * Keeps separate queues of ad models for reward video and interstitial placements, each ordered so
 * the highest price sits at the head; one shared instance is reached through getInstance.
 */
package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.AdModel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * 按价格从高到低排序的广告优先队列
 */
public class AdQueueManager {
    /**
     * The comparator returns o2 minus o1, so prices 8 and 5 give 3 and the 8 sorts first.
     */
    private PriorityQueue<AdModel> rewardVideoQueue = new PriorityQueue<>(11, new Comparator<AdModel>() {
        @Override
        public int compare(AdModel o1, AdModel o2) {
            return o2.price - o1.price;
        }
    });

    private PriorityQueue<AdModel> interstitialQueue = new PriorityQueue<>(11, new Comparator<AdModel>() {
        @Override
        public int compare(AdModel o1, AdModel o2) {
            return o2.price - o1.price;
        }
    });

    private HashMap<String, Integer> adCounts = new HashMap<>();

    private AdQueueManager(){}

    /**
     * Holder class: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static class InstanceHolder{
        private static AdQueueManager instance = new AdQueueManager();
    }

    public static AdQueueManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Other ad types are ignored.
     */
    public void addAd(GameConfigLoader.AdType type, AdModel model){
        if(type == GameConfigLoader.AdType.rewardVideo){
            rewardVideoQueue.add(model);
        }else if(type == GameConfigLoader.AdType.interstitial){
            interstitialQueue.add(model);
        }
    }
}
