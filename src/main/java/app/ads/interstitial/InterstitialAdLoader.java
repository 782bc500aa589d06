/*
 * Loads a half-screen interstitial for one code position through the mediation SDK. load()
 * requests at once when the SDK's config is already loaded; otherwise it registers configCallback,
 * whose configLoad() makes the same request later. requestAd builds a fresh GMInterstitialAd on
 * the activity captured at construction and loads it with loadCallback. The logging methods read
 * bidding, best-ecpm, cache and show data from whichever instance is current, and return silently
 * when none has been requested yet. destroy() releases the current instance and unregisters the
 * config callback.
 */
package app.ads.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.mellador.unionsdk.ad.AdBase;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.utils.LogUtil;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

/**
 * 半屏插屏广告的加载
 */
public class InterstitialAdLoader implements AdLifecycle {
    /**
     * Built from the shared type name for interstitial ads, so this loader and the full-screen one
     * log under the same tag.
     */
    private static final String TAG = AdBase.getTypeName(AdType.interstitial);

    /**
     * Null until the first requestAd, then replaced on every request; each log method checks it
     * before reading.
     */
    private GMInterstitialAd interstitialAd;
    private GMInterstitialAdLoadCallback loadCallback;
    private GMSettingConfigCallback configCallback;

    /**
     * Captured once in the constructor; every ad created in requestAd is bound to this activity
     * until destroy() clears it.
     */
    private Activity activity;
    private String codeId;

    /**
     * Only builds callbacks and captures state; no request is made until load() is called.
     */
    public InterstitialAdLoader(String codeId) {
        this.codeId = codeId;
        this.activity = Utils.getActivity();

        loadCallback = new GMInterstitialAdLoadCallback() {

            @Override
            public void onInterstitialLoad() {
            }

            @Override
            public void onInterstitialLoadFail(@NonNull AdError adError) {

            }
        };
        // The SDK calls configLoad() once config is available, turning a deferred load() into a
        // real request.
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {

                LogUtil.log(TAG, "load ad 在config 回调中加载广告");

                // Uses the constructor parameter captured by the anonymous class, which holds the
                // same value as the codeId field.
                requestAd(codeId);
            }
        };
    }

    @Override
    public void load() {
        // Either branch ends in requestAd, directly now or deferred until config arrives, so no ad
        // is requested before config is loaded.
        if (GMMediationAdSdk.configLoadSuccess()) {

            LogUtil.log(TAG, "load ad 当前config配置存在，直接加载广告");

            requestAd(codeId);
        } else {

            LogUtil.log(TAG, "load ad 当前config配置不存在，正在请求config配置....");

            // The same callback object is unregistered in destroy(), which drops the SDK's
            // reference to this loader.
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    @Override
    public void destroy() {
        // destroy() can run before any request, when interstitialAd is still null.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        activity = null;
        loadCallback = null;
        GMMediationAdSdk.unregisterConfigCallback(configCallback);

    }

    /**
     * 打印多阶、最佳ecpm及缓存池信息
     */
    public void logMultiBiddingEcpm() {
        // 如果适配了多阶，在广告填充的回调方法中，会返回多阶相关的信息，通过getMultiBiddingEcpm获取所有的多阶价格、SDK名称以及对应的代码位

        if (interstitialAd == null) {
            // Nothing is logged before the first request.
            return;
        }

        {
            // Each of the three blocks checks its own result for null, so a missing list skips
            // only that section.
            List<GMAdEcpmInfo> multiBiddingList = interstitialAd.getMultiBiddingEcpm();
            if (multiBiddingList != null) {
                for (GMAdEcpmInfo bestEcpm : multiBiddingList) {
                    LogUtil.log(TAG, "***多阶+client相关信息*** "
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
            // A single entry for the best-priced position among live fill and the cache pool.
            GMAdEcpmInfo sdkInfo = interstitialAd.getBestEcpm();
            if (sdkInfo != null) {
                LogUtil.log(TAG, "***实时填充/缓存池中价格最优的代码位信息*** "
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
            // Lists every entry in the SDK's cache pool for this ad.
            List<GMAdEcpmInfo> cacheList = interstitialAd.getCacheList();
            if (cacheList != null) {
                for (GMAdEcpmInfo cache : cacheList) {
                    LogUtil.log(TAG, "***缓存池的全部信息*** "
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
     * 打印当前多阶的详情信息(如各家价格、错误码等)
     */
    public void logAdLoadInfo() {

        if (interstitialAd == null) {
            return;
        }

        // Logs the list through string concatenation, so its format depends on the element types'
        // toString.
        LogUtil.log(TAG, "reward ad loadinfos: " + interstitialAd.getAdLoadInfoList());

    }


    /**
     * 展示广告时，获取当前广告的ecpm信息
     */
    public void logShowEcpm() {
        if (interstitialAd == null) {
            return;
        }
        // Returns without logging when the SDK gives no show info.
        GMAdEcpmInfo showEcpm = interstitialAd.getShowEcpm();
        if (showEcpm == null) {
            return;
        }
        LogUtil.log(TAG, "展示的广告信息 ："
                + "adNetworkPlatformName: " + showEcpm.getAdNetworkPlatformName()
                + "   CustomAdNetworkPlatformName: " + showEcpm.getCustomAdNetworkPlatformName()
                + "   adNetworkRitId: " + showEcpm.getAdNetworkRitId()
                + "   preEcpm: " + showEcpm.getPreEcpm());
    }

    @Override
    public void show() {
    }


    private void requestAd(String codeId) {
        // Each request destroys the previous instance before replacing interstitialAd, so
        // destroy() only has the latest one left to release.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Bound to the activity captured at construction, not the one current at request time.
        interstitialAd = new GMInterstitialAd(activity, codeId);

        // Half volume, a 600 by 600 image size, and default per-network options from
        // GMAdOptionUtil.
        GMAdSlotInterstitial adSlotInterstitial = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .build();

        // The outcome arrives on loadCallback.
        interstitialAd.loadAd(adSlotInterstitial, loadCallback);
    }
}
