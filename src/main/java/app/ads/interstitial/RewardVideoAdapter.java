/*
 * Loads and shows a mediated rewarded video for one slot, reports its lifecycle to the game
 * through Utils.notifyEvent, and sends fill, impression, click and error statistics through
 * BaseAdapter. load requests the ad at once when the mediation configuration is present, and
 * otherwise waits for configCallback. Every load replaces rewardAd with a new object bound to
 * loadCallback. show attaches the play and replay listeners when the ad is ready; otherwise it
 * starts a fresh load and reports a show failure. Closing an ad destroys it and loads the next
 * one, so another ad is normally being prepared between shows.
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
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.mellador.unionsdk.ad.AdBase;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.LogUtil;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

public class RewardVideoAdapter extends BaseAdapter implements AdLifecycle
{
    /**
     * The log prefix is the reward-video type name.
     */
    private static final String logTag = AdBase.getTypeName(AdType.rewardVideo);

    private int orientation;
    private String slotId;

    /**
     * Replaced on every loadAd call and null until the first one.
     */
    private GMRewardAd rewardAd;
    /**
     * The context passed to each new GMRewardAd. destroy clears it.
     */
    private Activity activity;

    public RewardVideoAdapter(String slotId)
    {
        this.slotId = slotId;
        activity = Utils.getActivity();
        // Read once, at construction: portrait gives 1, and any other orientation gives 2. A later
        // rotation does not change what later loads request.
        orientation = Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                1 : 2;
    }

    /**
     * Debug logging of the load attempt for each network. Does nothing before the first load.
     */
    private void logLoadInfo()
    {
        if (rewardAd == null)
            return;
        LogUtil.log(logTag, logTag + "reward ad loadinfos: " + rewardAd.getAdLoadInfoList());
    }

    /**
     * Logs the network, placement id and pre-ecpm of the ad being shown. Returns early if there is
     * no ad or no show info.
     */
    private void logShowEcpm()
    {
        if (rewardAd == null)
            return;

        //获取当前展示的广告信息
        GMAdEcpmInfo showEcpm = rewardAd.getShowEcpm();
        if (showEcpm == null)
            return;
        LogUtil.log(logTag, logTag + "展示的广告信息 ：adNetworkPlatformName: "
                + showEcpm.getAdNetworkPlatformName() + "   CustomAdNetworkPlatformName: "
                + showEcpm.getCustomAdNetworkPlatformName() + "   adNetworkRitId: "
                + showEcpm.getAdNetworkRitId() + "   preEcpm: " + showEcpm.getPreEcpm());
    }

    /**
     * Debug logging of the multi-level bidding entries, the best-priced entry and the whole cache
     * pool. Each part is skipped when the SDK returns null for it.
     */
    private void logEcpmList()
    {
        if (rewardAd == null)
            return;
        //多阶+client相关信息
        List<GMAdEcpmInfo> multiBiddingEcpm = rewardAd.getMultiBiddingEcpm();
        if (multiBiddingEcpm != null)
        {
            for (GMAdEcpmInfo bean : multiBiddingEcpm)
            {
                LogUtil.log(logTag, logTag + "***多阶+client相关信息***"
                                + " AdNetworkPlatformId" + bean.getAdNetworkPlatformId()
                                + "  AdNetworkRitId:" + bean.getAdNetworkRitId()
                                + "  ReqBiddingType:" + bean.getReqBiddingType()
                                + "  PreEcpm:" + bean.getPreEcpm()
                                + "  LevelTag:" + bean.getLevelTag()
                                + "  ErrorMsg:" + bean.getErrorMsg()
                                + "  request_id:" + bean.getRequestId()
                                + "  SdkName:" + bean.getAdNetworkPlatformName()
                                + "  CustomSdkName:" + bean.getCustomAdNetworkPlatformName()
                );
            }
        }
        //实时填充/缓存池中价格最优的代码位信息
        GMAdEcpmInfo bestEcpm = rewardAd.getBestEcpm();
        if (bestEcpm != null)
        {
            LogUtil.log(logTag, logTag + "***实时填充/缓存池中价格最优的代码位信息***"
                    + " AdNetworkPlatformId" + bestEcpm.getAdNetworkPlatformId()
                    + "  AdNetworkRitId:" + bestEcpm.getAdNetworkRitId()
                    + "  ReqBiddingType:" + bestEcpm.getReqBiddingType()
                    + "  PreEcpm:" + bestEcpm.getPreEcpm()
                    + "  LevelTag:" + bestEcpm.getLevelTag()
                    + "  ErrorMsg:" + bestEcpm.getErrorMsg()
                    + "  request_id:" + bestEcpm.getRequestId()
                    + "  SdkName:" + bestEcpm.getAdNetworkPlatformName()
                    + "  CustomSdkName:" + bestEcpm.getCustomAdNetworkPlatformName()
            );
        }

        //缓存池中的全部信息
        List<GMAdEcpmInfo> cacheList = rewardAd.getCacheList();
        if (cacheList != null)
        {
            for (GMAdEcpmInfo bean : cacheList)
            {
                LogUtil.log(logTag, logTag + "***缓存池的全部信息***"
                        + " AdNetworkPlatformId" + bean.getAdNetworkPlatformId()
                        + "  AdNetworkRitId:" + bean.getAdNetworkRitId()
                        + "  ReqBiddingType:" + bean.getReqBiddingType()
                        + "  PreEcpm:" + bean.getPreEcpm()
                        + "  LevelTag:" + bean.getLevelTag()
                        + "  ErrorMsg:" + bean.getErrorMsg()
                        + "  request_id:" + bean.getRequestId()
                        + "  SdkName:" + bean.getAdNetworkPlatformName()
                        + "  CustomSdkName:" + bean.getCustomAdNetworkPlatformName()
                );
            }

        }

    }

    @Override
    public void load()
    {
        //如果配置接口已经成功，直接加载广告
        if (GMMediationAdSdk.configLoadSuccess())
        {
            LogUtil.log(logTag, logTag + "load ad 当前config配置存在，直接加载广告");
            loadAd(slotId, orientation);
        } else
        {
            //注册配置加载回调监听
            LogUtil.log(logTag, logTag + "load ad 当前config配置不存在，正在请求config配置....");
            // When the configuration later arrives, configLoad calls loadAd. The callback stays
            // registered until destroy.
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Also unregisters configCallback, so a configuration that arrives late cannot trigger a load.
     */
    @Override
    public void destroy()
    {
        if (rewardAd != null)
        {
            rewardAd.destroy();
        }

        activity = null;
        loadCallback = null;

        //释放config配置加载监听
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    /**
     * Supplies the current ad to BaseAdapter's tracking methods.
     */
    @Override
    public TTLoadBase getLoadAd()
    {
        return rewardAd;
    }

    @Override
    public void show()
    {
        // isReady keeps an unloaded ad from being shown. The listeners are attached here, just
        // before showing, not at load time.
        if (rewardAd != null && rewardAd.isReady())
        {
            rewardAd.setRewardAdListener(adListener);
            rewardAd.setRewardPlayAgainListener(playAgainListener);
            // Uses the current foreground activity rather than the stored field.
            rewardAd.showRewardAd(Utils.getActivity());
        } else
        {
            // When the ad is not ready, a new load starts at once and the game receives
            // REWARD_SHOW_FAIL, so it can try again later.
            loadAd(slotId, orientation);
            Utils.notifyEvent(EventName.REWARD_SHOW_FAIL);
        }
    }

    /**
     * Always builds a new GMRewardAd and overwrites rewardAd. The close path destroys the old
     * object before calling this method.
     */
    private void loadAd(String adUnitId, int orientation)
    {
        //创建激励视频广告对象
        rewardAd = new GMRewardAd(activity, adUnitId);
        //创建广告请求参数AdSlot
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("金币")//奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("user123")//用户id
                .setUseSurfaceView(false) // 不使用SurfaceView渲染
                .setBidNotify(true)
                .setOrientation(orientation)//期望视频的播放方向
                .build();
        //加载广告
        rewardAd.loadAd(adSlot, loadCallback);
    }

    /**
     * A successful load sends one fill event per cached entry. A failed load sends one error event
     * per network attempt.
     */
    private GMRewardedAdLoadCallback loadCallback = new GMRewardedAdLoadCallback()
    {
        /**
         * 视频广告加载完成
         */
        @Override
        public void onRewardVideoAdLoad()
        {
            trackEcpm(slotId, fillEvent, AdType.rewardVideo);

            //打印自身及各代码位的信息
            logEcpmList();
            logLoadInfo();
        }

        /**
         * 视频广告缓存完成
         */
        @Override
        public void onRewardVideoCached()
        {
        }

        /**
         * 视频广告加载失败的回调
         */
        @Override
        public void onRewardVideoLoadFail(@NonNull AdError adError)
        {
            trackLoadInfos(slotId, AdType.rewardVideo);

            //打印加载信息
            logLoadInfo();
        }
    };


    //激励视频广告的Listener
    private GMRewardedAdListener adListener = new GMRewardedAdListener()
    {

        /**
         * 视频广告展示
         */
        @Override
        public void onRewardedAdShow()
        {
            // Impression tracking reads getShowEcpm, which describes the ad now on screen.
            trackEcpm(slotId, showEvent, AdType.rewardVideo);
            Utils.notifyEvent(EventName.REWARD_SHOW);
            logShowEcpm();
        }

        /**
         * 视频广告点击
         */
        @Override
        public void onRewardClick()
        {
            // The click event carries the same network tag as the impression.
            trackEcpm(slotId, clickEvent, AdType.rewardVideo);
        }

        /**
         * 视频广告关闭
         */
        @Override
        public void onRewardedAdClosed()
        {
            Utils.notifyEvent(EventName.REWARD_CLOSE);
            // The closed ad is destroyed, and reloading keeps an ad ready for the next show
            // without an extra load call.
            rewardAd.destroy();
            loadAd(slotId, orientation); //关闭后重新加载广告
        }

        /**
         * 视频广告播放完成
         */
        @Override
        public void onVideoComplete()
        {
        }

        /**
         * 视频广告播放失败的回调
         */
        @Override
        public void onVideoError()
        {
        }

        /**
         * 视频广告展示失败的回调
         */
        @Override
        public void onRewardedAdShowFail(@NonNull AdError adError)
        {
            // The game is told about this failure the same way as a not-ready show in show().
            Utils.notifyEvent(EventName.REWARD_SHOW_FAIL);
        }

        /**
         * 视频广告奖励验证回调
         *
         * @param rewardItem 奖励的item
         */
        @Override
        public void onRewardVerify(@NonNull RewardItem rewardItem)
        {
            // Reward verification reaches the game as its own event, separate from REWARD_CLOSE.
            Utils.notifyEvent(EventName.REWARD_VERIFY);
        }

        /**
         * 视频广告播放过程中，跳过的回调
         */
        @Override
        public void onSkippedVideo()
        {
        }

    };

    /**
     * 重播的回调，转发给激励视频广告的Listener
     */
    private GMRewardedAdListener playAgainListener = new GMRewardedAdListener()
    {
        /**
         * 视频广告展示
         */
        @Override
        public void onRewardedAdShow()
        {
            // Each replay callback forwards to adListener, so a replay's show and click are
            // tracked like the first play.
            adListener.onRewardedAdShow();
        }

        /**
         * 视频广告点击
         */
        @Override
        public void onRewardClick()
        {
            adListener.onRewardClick();
        }

        /**
         * 视频广告关闭
         */
        @Override
        public void onRewardedAdClosed()
        {
            // Closing a replay also destroys the ad and starts a reload, through adListener.
            adListener.onRewardedAdClosed();
        }

        /**
         * 视频广告播放完成
         */
        @Override
        public void onVideoComplete()
        {
            adListener.onVideoComplete();
        }

        /**
         * 视频广告播放失败的回调
         */
        @Override
        public void onVideoError()
        {
            adListener.onVideoError();
        }

        /**
         * 视频广告展示失败的回调
         */
        @Override
        public void onRewardedAdShowFail(AdError adError)
        {
            adListener.onRewardedAdShowFail(adError);
        }

        /**
         * 视频广告奖励验证回调
         *
         * @param rewardItem 奖励的item
         */
        @Override
        public void onRewardVerify(RewardItem rewardItem)
        {
            adListener.onRewardVerify(rewardItem);
        }

        /**
         * 视频广告播放过程中，跳过的回调
         */
        @Override
        public void onSkippedVideo()
        {
        }
    };

    /**
     * Used only when load finds the configuration missing, and triggers the deferred load once the
     * configuration is available.
     */
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback()
    {
        @Override
        public void configLoad()
        {
            LogUtil.log(logTag, logTag + "load ad 在config 回调中加载广告");
            loadAd(slotId, orientation);
        }
    };
}
