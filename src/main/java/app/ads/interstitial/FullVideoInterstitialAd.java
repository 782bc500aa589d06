/*
 * Wraps one mediation full-screen video ad unit used as an interstitial. load requests the ad at
 * once when the mediation config is ready, or registers configCallback to request it when the
 * config arrives. requestAd builds a new GMFullVideoAd whose slot carries the orientation fixed in
 * the constructor; loadCallback records the fill or failure and writes bidding and load details to
 * the log. show plays the ad only once it reports ready, attaching adListener, and closing it
 * destroys that ad and requests the next one. destroy releases the current ad and stops listening
 * for config loads.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.mellador.unionsdk.ad.AdBase;
import com.mellador.unionsdk.ad.GameConfigLoader;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.LogUtil;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义的全屏视频插屏广告包装类
 */
public class FullVideoInterstitialAd extends BaseAdapter implements AdLifecycle {
    private static final String TAG = AdBase.getTypeName(GameConfigLoader.AdType.interstitial);

    private Activity activity;
    private GMFullVideoAd fullVideoAd;

    private String slotId;


    /**
     * 广告方向：竖屏时为 1，其余为 2
     */
    private int orientation;

    public FullVideoInterstitialAd(String adId) {
        this.slotId = adId;
        activity = Utils.getActivity();
        // Read once here, so a later rotation does not change the orientation sent with requests.
        orientation = (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 1: 2;
    }

    public void load() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogUtil.log(TAG, TAG + "load ad 当前config配置存在，直接加载广告");
            requestAd(slotId);
        } else {
            LogUtil.log(TAG, TAG + "load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    @Override
    public void destroy() {
        if (fullVideoAd != null) {
            fullVideoAd.destroy();
        }
        activity = null;
        loadCallback = null;
        // After unregistering, a config load that arrives later no longer starts a request.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    public TTLoadBase getLoadAd() {
        // The most recently requested ad; null before the first request.
        return fullVideoAd;
    }


    /**
     * Field initializers run before the constructor body, so this callback already exists by the
     * time load registers it.
     */
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            LogUtil.log(TAG, TAG + "load ad 在config 回调中加载广告");
            // Calls requestAd directly instead of going back through load.
            requestAd(slotId);
        }
    };

    private GMFullVideoAdLoadCallback loadCallback = new GMFullVideoAdLoadCallback() {
        @Override
        public void onFullVideoAdLoad() {
            trackEcpm(slotId, fillEvent, GameConfigLoader.AdType.interstitial);
            // Bidding and load details are logged once the ad has filled, since both are read from
            // fullVideoAd.
            logBiddingInfo();
            logLoadInfo();
        }

        @Override
        public void onFullVideoCached() {
        }

        @Override
        public void onFullVideoLoadFail(@NonNull AdError adError) {
            // No retry starts here; another request only comes from a later load call, the config
            // callback or a close.
            trackLoadInfos(slotId, GameConfigLoader.AdType.interstitial);
            logLoadInfo();
        }
    };


    /**
     * 全屏视频的展示监听回调
     */
    private GMFullVideoAdListener
            adListener = new GMFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {
            trackEcpm(slotId, showEvent, GameConfigLoader.AdType.interstitial);
            Utils.notifyEvent(EventName.INTERSTITIAL_SHOW);
            // Returns without logging if getShowEcpm gives null.
            logShowInfo();
        }

        @Override
        public void onFullVideoAdShowFail(@NonNull AdError adError) {
            // Only the event is sent; no new request is made, so the same ad object stays in
            // fullVideoAd.
            Utils.notifyEvent(EventName.INTERSTITIAL_SHOW_FAIL);
        }

        @Override
        public void onFullVideoAdClick() {
            trackEcpm(slotId, clickEvent, GameConfigLoader.AdType.interstitial);
        }

        @Override
        public void onFullVideoAdClosed() {
            Utils.notifyEvent(EventName.INTERSTITIAL_CLOSE);
            // The closed ad is destroyed and the next one requested at once, so a later show can be
            // ready.
            fullVideoAd.destroy();
            requestAd(slotId);
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onRewardVerify(@NonNull RewardItem rewardItem) {

        }
    };


    public void logBiddingInfo() {
        // Nothing to log before the first request.
        if (fullVideoAd == null) {
            return;
        }

        // Logged in turn: every multi-bidding entry, the single best-priced entry, then every
        // cached entry, each skipped when the SDK returns null.
        List<GMAdEcpmInfo> ecpmInfos = fullVideoAd.getMultiBiddingEcpm();
        if (ecpmInfos != null) {
            for (GMAdEcpmInfo info : ecpmInfos) {
                LogUtil.log(TAG, TAG + "***多阶+client相关信息*** AdNetworkPlatformId" + info.getAdNetworkPlatformId() + "  AdNetworkRitId:" + info.getAdNetworkRitId() + "  ReqBiddingType:" + info.getReqBiddingType() + "  PreEcpm:" + info.getPreEcpm() + "  LevelTag:" + info.getLevelTag() + "  ErrorMsg:" + info.getErrorMsg() + "  request_id:" + info.getRequestId() + "  SdkName:" + info.getAdNetworkPlatformName() + "  CustomSdkName:" + info.getCustomAdNetworkPlatformName());
            }
        }

        // 获取缓存中最优价格的代码位信息
        GMAdEcpmInfo bestEcpm = fullVideoAd.getBestEcpm();
        if (bestEcpm != null) {
            LogUtil.log(TAG, TAG + "***实时填充/缓存池中价格最优的代码位信息*** AdNetworkPlatformId"
                    + bestEcpm.getAdNetworkPlatformId()
                    + "  AdNetworkRitId:" + bestEcpm.getAdNetworkRitId()
                    + "  ReqBiddingType:" + bestEcpm.getReqBiddingType()
                    + "  PreEcpm:" + bestEcpm.getPreEcpm()
                    + "  LevelTag:" + bestEcpm.getLevelTag()
                    + "  ErrorMsg:" + bestEcpm.getErrorMsg()
                    + "  request_id:" + bestEcpm.getRequestId()
                    + "  SdkName:" + bestEcpm.getAdNetworkPlatformName()
                    + "  CustomSdkName:" + bestEcpm.getCustomAdNetworkPlatformName());
        }

        //缓存池中所有广告的信息
        List<GMAdEcpmInfo> cacheList = fullVideoAd.getCacheList();
        if (cacheList != null) {
            for (GMAdEcpmInfo info : cacheList) {
                LogUtil.log(TAG, TAG + "***缓存池的全部信息*** AdNetworkPlatformId" + info.getAdNetworkPlatformId() + "  AdNetworkRitId:" + info.getAdNetworkRitId() + "  ReqBiddingType:" + info.getReqBiddingType() + "  PreEcpm:" + info.getPreEcpm() + "  LevelTag:" + info.getLevelTag() + "  ErrorMsg:" + info.getErrorMsg() + "  request_id:" + info.getRequestId() + "  SdkName:" + info.getAdNetworkPlatformName() + "  CustomSdkName:" + info.getCustomAdNetworkPlatformName());

            }
        }
    }

    public void logLoadInfo() {
        if (fullVideoAd == null){
            return;
        }
        // Prints the load info list through its string form.
        LogUtil.log(TAG, TAG + "reward ad loadinfos: " + fullVideoAd.getAdLoadInfoList());
    }

    /**
     * 打印展示的广告信息
     */
    public void logShowInfo() {
        if (fullVideoAd == null) {
            return;
        }

        // getShowEcpm can return null, in which case nothing is logged.
        GMAdEcpmInfo showEcpm = fullVideoAd.getShowEcpm();
        if (showEcpm == null){
            return;
        }

        LogUtil.log(TAG, TAG + "展示的广告信息 ："
                + "adNetworkPlatformName: " + showEcpm.getAdNetworkPlatformName() + "   "
                + "CustomAdNetworkPlatformName: " + showEcpm.getCustomAdNetworkPlatformName() + "   "
                + "adNetworkRitId: " + showEcpm.getAdNetworkRitId() + "   "
                + "preEcpm: " + showEcpm.getPreEcpm());
    }
    
    
    private void requestAd(String adUnitId) {
        // From here on show, the logging methods and getLoadAd all work on this new object.
        fullVideoAd = new GMFullVideoAd(activity, adUnitId);
        // 自定义数据
        Map<String, String> map = new HashMap<>();
        // Passed to the slot through setCustomData below.
        map.put("gdt", "gdt custom data");//广点通
        // The slot carries GDT and Baidu option sets, a fixed user ID, the constructor's
        // orientation, a reward name and amount, and bid notification turned on.
        GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                // 百度广告设置
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID("user123")
                .setOrientation(orientation)
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(3)  // 奖励的数量
                .setBidNotify(true) // 比价回调功能开关
                .setCustomData(map)
                .build();


        // 请求广告
        fullVideoAd.loadAd(adSlot, loadCallback);
    }
    
    public void show() {
        // 在获取到广告后展示
        if (fullVideoAd != null && fullVideoAd.isReady()) {
            // The listener is attached only at show time; if the ad is missing or not yet ready,
            // show does nothing and starts no request.
            fullVideoAd.setFullVideoAdListener(adListener);
            // Uses the current activity from Utils, not the one captured when this object was
            // built.
            fullVideoAd.showFullAd(Utils.getActivity());
        }
    }

}
