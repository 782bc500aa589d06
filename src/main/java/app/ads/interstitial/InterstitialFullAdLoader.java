/*
 * Loads and shows a full-screen interstitial for one code position through the mediation SDK,
 * reporting fill, show and click through trackEcpm and app-level events through Utils.notifyEvent.
 * load() requests at once when SDK config is ready; otherwise it registers configCallback, which
 * requests once config arrives. requestFullAd creates a fresh GMInterstitialFullAd with the
 * captured activity and orientation and loads it with loadCallback. show() attaches fullAdListener
 * to a ready ad and shows it, or reports a show failure and requests again. Closing an ad also
 * starts the next request, so after the first load an ad is kept loading or loaded.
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
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.mellador.unionsdk.ad.AdBase;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.LogUtil;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全屏插屏广告的加载与展示
 */
public class InterstitialFullAdLoader extends BaseAdapter implements AdLifecycle {
    private static final String TAG = AdBase.getTypeName(AdType.interstitial);
    
    /**
     * Null before the first request and replaced on each one; getLoadAd and the log methods always
     * see the latest instance.
     */
    private GMInterstitialFullAd fullAd;
    /**
     * Attached in show() rather than at load time, so its callbacks belong to the instance being
     * shown.
     */
    private GMInterstitialFullAdListener fullAdListener;
    private GMInterstitialFullAdLoadCallback loadCallback;
    private GMSettingConfigCallback configCallback;

    private Activity activity;
    /**
     * Slot orientation: 1 for portrait, 2 otherwise; computed once and reused for every request.
     */
    private int orientation;
    private String codeId;

    public InterstitialFullAdLoader(String codeId) {
        // Built before the codeId field is assigned; it captures the constructor parameter, so
        // that order does not matter.
        fullAdListener = new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                // 插屏展示，记录ecpm
                trackEcpm(codeId, showEvent, AdType.interstitial);
                // Tracks the show ecpm first, then notifies the app, then logs what was shown.
                Utils.notifyEvent(EventName.INTERSTITIAL_SHOW);
                logShowEcpm();
                
            }

            @Override
            public void onInterstitialFullShowFail(@NonNull AdError adError) {
                // Same event that show() sends when no ad is ready, so receivers cannot tell the
                // two cases apart.
                Utils.notifyEvent(EventName.INTERSTITIAL_SHOW_FAIL);
            }

            @Override
            public void onInterstitialFullClick() {
                // 记录点击ecpm
                trackEcpm(codeId, clickEvent, AdType.interstitial);
            }

            @Override
            public void onInterstitialFullClosed() {
                // Close is reported before the reload starts.
                Utils.notifyEvent(EventName.INTERSTITIAL_CLOSE);
                // 关闭后预加载下一个广告: the closed ad is destroyed before fullAd is replaced.
                fullAd.destroy();
                // Loading of the next ad begins immediately, before any further show() call.
                requestFullAd(codeId);
            }

            @Override
            public void onAdOpened() {

            }


            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onVideoError() {

            }


            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {

            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onVideoComplete() {

            }
        };

        loadCallback = new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                // No retry is scheduled here; the next request comes only from load(), from show()
                // finding no ready ad, or from a close.
                trackLoadInfos(codeId, AdType.interstitial);
                logAdLoadInfo();
            }

            @Override
            public void onInterstitialFullAdLoad() {
                // 加载成功，记录填充ecpm
                trackEcpm(codeId, fillEvent, AdType.interstitial);
                logMultiBiddingEcpm();
                logAdLoadInfo();
            }

            @Override
            public void onInterstitialFullCached() {

            }
        };

        this.codeId = codeId;
        // Orientation is read once here; for example, a landscape configuration gives 2, and a
        // later rotation leaves it unchanged.
        activity = Utils.getActivity();
        // 1 竖屏，2 横屏
        orientation = Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

        // configLoad() turns a deferred load() into a real request once the SDK has config.
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                LogUtil.log(TAG, TAG + "load ad 在config 回调中加载广告");
                requestFullAd(codeId);
            }
        };
    }

    @Override
    public void load() {
        // Either branch ends in requestFullAd, now or after config arrives.
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogUtil.log(TAG, TAG + "load ad 当前config配置存在，直接加载广告");
            requestFullAd(codeId);
        } else {
            LogUtil.log(TAG, TAG + "load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    @Override
    public void destroy() {
        // destroy() can run before any ad exists.
        if (fullAd != null) {
            fullAd.destroy();
        }
        activity = null;
        loadCallback = null;
        // Unregisters the same callback instance that load() may have registered.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    @Override
    public TTLoadBase getLoadAd() {
        // May be null before the first request.
        return fullAd;
    }


    /**
     * 广告填充后，打印多阶、最佳ecpm及缓存池信息
     */
    public void logMultiBiddingEcpm() {
        // 如果适配了多阶，在广告填充的回调方法中，会返回多阶相关的信息，通过getMultiBiddingEcpm获取所有的多阶价格、SDK名称以及对应的代码位

        if (fullAd == null) {
            // Nothing is logged before the first request.
            return;
        }

        {
            // The three blocks check their own results for null independently.
            List<GMAdEcpmInfo> multiBiddingList = fullAd.getMultiBiddingEcpm();
            if (multiBiddingList != null) {
                for (GMAdEcpmInfo bestEcpm : multiBiddingList) {
                    LogUtil.log(TAG, TAG + "***多阶+client相关信息*** "
                            + "AdNetworkPlatformId" + bestEcpm.getAdNetworkPlatformId()
                            + "  AdNetworkRitId:"
                            + bestEcpm.getAdNetworkRitId() + "  ReqBiddingType:"
                            + bestEcpm.getReqBiddingType()
                            + "  PreEcpm:"
                            + bestEcpm.getPreEcpm() + "  LevelTag:"
                            + bestEcpm.getLevelTag()
                            + "  ErrorMsg:"
                            + bestEcpm.getErrorMsg() + "  request_id:"
                            + bestEcpm.getRequestId()
                            + "  SdkName:"
                            + bestEcpm.getAdNetworkPlatformName() + "  CustomSdkName:"
                            + bestEcpm.getCustomAdNetworkPlatformName());
                }
            }
        }

        // 最佳ECPM信息
        {
            GMAdEcpmInfo sdkInfo = fullAd.getBestEcpm();
            if (sdkInfo != null) {
                LogUtil.log(TAG, TAG + "***实时填充/缓存池中价格最优的代码位信息*** "
                        + "AdNetworkPlatformId" + sdkInfo.getAdNetworkPlatformId()
                        + "  AdNetworkRitId:"
                        + sdkInfo.getAdNetworkRitId() + "  ReqBiddingType:"
                        + sdkInfo.getReqBiddingType()
                        + "  PreEcpm:"
                        + sdkInfo.getPreEcpm() + "  LevelTag:"
                        + sdkInfo.getLevelTag()
                        + "  ErrorMsg:"
                        + sdkInfo.getErrorMsg() + "  request_id:"
                        + sdkInfo.getRequestId()
                        + "  SdkName:"
                        + sdkInfo.getAdNetworkPlatformName() + "  CustomSdkName:"
                        + sdkInfo.getCustomAdNetworkPlatformName());

            }
        }

        // 查看当前的缓存池
        {
            List<GMAdEcpmInfo> cacheList = fullAd.getCacheList();
            if (cacheList != null) {
                for (GMAdEcpmInfo cache : cacheList) {
                    LogUtil.log(TAG, TAG + "***缓存池的全部信息*** "
                            + "AdNetworkPlatformId" + cache.getAdNetworkPlatformId() + "  AdNetworkRitId:"
                            + cache.getAdNetworkRitId() + "  ReqBiddingType:" + cache.getReqBiddingType()
                            + "  PreEcpm:"
                            + cache.getPreEcpm() + "  LevelTag:" + cache.getLevelTag()
                            + "  ErrorMsg:"
                            + cache.getErrorMsg() + "  request_id:" + cache.getRequestId()
                            +
                            "  SdkName:" + cache.getAdNetworkPlatformName() + "  CustomSdkName:"
                            + cache.getCustomAdNetworkPlatformName());
                }
            }
        }
    }


    /**
     * 加载广告后，打印当前多阶的详情信息(如各家价格、错误码等)
     */
    public void logAdLoadInfo() {

        if (fullAd == null) {
            return;
        }

        // The list is logged through its toString.
        LogUtil.log(TAG, TAG + "InterstitialFull ad loadinfos: " + fullAd.getAdLoadInfoList());

    }


    /**
     * 展示广告时，获取当前广告的ecpm信息
     */
    public void logShowEcpm() {
        if (fullAd == null) {
            return;
        }

        // Returns without logging when the SDK gives no show info.
        GMAdEcpmInfo showEcpm = fullAd.getShowEcpm();
        if (showEcpm == null) {
            return;
        }
        LogUtil.log(TAG, TAG + "展示的广告信息 ："
                + "adNetworkPlatformName: " + showEcpm.getAdNetworkPlatformName()
                + "   CustomAdNetworkPlatformName: " + showEcpm.getCustomAdNetworkPlatformName()
                + "   adNetworkRitId: " + showEcpm.getAdNetworkRitId()
                + "   preEcpm: " + showEcpm.getPreEcpm());
    }

    @Override
    public void show() {
        // fullAd is null before any request; isReady() guards the window while a load is still
        // running or has failed.
        if (fullAd != null && fullAd.isReady()) {
            // Setting the listener just before showAd makes show, click and close callbacks refer
            // to this instance.
            fullAd.setAdInterstitialFullListener(fullAdListener);
            // Shows on the activity current now, while the ad itself was created with the one
            // captured at construction.
            fullAd.showAd(Utils.getActivity());
        } else {
            // The failure is reported first, then a new request is started so a later show() can
            // succeed.
            Utils.notifyEvent(EventName.INTERSTITIAL_SHOW_FAIL);
            requestFullAd(codeId);
        }
    }

    private void requestFullAd(String codeId) {
        // Reassigning fullAd here changes what show(), getLoadAd and the log methods operate on
        // immediately, even while the load is in progress.
        fullAd = new GMInterstitialFullAd(activity, codeId);

        // One custom-data entry, passed to the slot through setCustomData.
        Map<String, String> map = new HashMap<>();
        map.put("gdt", "gdt custom data");

        // Half volume, a 600 by 600 image size, the orientation computed in the constructor, bid
        // notification on, and a reward amount of 3.
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)//设置音量
                .setUserID("user123")
                .setOrientation(orientation)
                .setCustomData(map)
                .setBidNotify(true)
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(3)
                .build();
        // The result arrives on loadCallback; success tracks fill and logs bidding and cache info.
        fullAd.loadAd(adSlot, loadCallback);
    }
}
