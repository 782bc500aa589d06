/*
 * Wraps one mediation banner ad unit and keeps its view in a container pinned to the bottom of the
 * activity's content view. Loading waits for the mediation config: load either requests at once or
 * registers configCallback, which calls load again when the config arrives. Every request goes
 * through requestAd, which replaces the current GMBannerAd and counts attempts in loadCount;
 * loadCallback retries failures and resets the count on success. show moves the loaded banner view
 * into the container, and closing the banner hides the container and requests a new ad. destroy
 * releases the ad and stops listening for config loads.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.mellador.unionsdk.ad.GameConfigLoader;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.Utils;

/**
 * 自定义的banner广告类，用于管理穿山甲的sdk中banner广告的加载和展示。
 */
public class BannerAd extends BaseAdapter implements AdLifecycle {
    private static final String TAG = "BannerAd";
    private GMBannerAd bannerAd;
    private String adId;
    private Activity activity;
    private FrameLayout rootLayout;
    private FrameLayout adContainer;

    /**
     * Attempts since the last successful load; requestAd raises it, onAdLoaded sets it back to 0,
     * and onAdFailedToLoad uses it to cap automatic retries.
     */
    private int loadCount = 0;

    /**
     * 配置加载回调
     */
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e(TAG, "load ad 在config 回调中加载广告");
            BannerAd.this.load();
        }
    };

    /**
     * bannerAd广告事件监听回调
     */
        private GMBannerAdListener bannerListener = new GMBannerAdListener() {
            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdClicked() {
                trackEcpm(adId, clickEvent, GameConfigLoader.AdType.banner);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                Utils.notifyEvent(EventName.BANNER_CLOSE);
                // Empties and hides the container and starts a new request, so the next show has a
                // fresh banner; the container stays hidden until show runs again.
                reloadAd();
            }

            @Override
            public void onAdShowFail(@NonNull AdError error) {

            }

            @Override
            public void onAdShow() {
                trackEcpm(adId, showEvent, GameConfigLoader.AdType.banner);
                Utils.notifyEvent(EventName.BANNER_SHOW);
            }
        };

    /**
     * 广告加载回调
     */
    private GMBannerAdLoadCallback loadCallback = new GMBannerAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull AdError adError) {
            trackLoadInfos(adId, GameConfigLoader.AdType.banner);

            // 失败自动重试，每三次加载失败后，会停止加载，等待ad展示的时候再次尝试加载
            if (loadCount % 3 != 0) {
                // Worked case of three failures in a row: the first request leaves loadCount at 1,
                // and 1 % 3 is 1, so a retry runs (count 2); 2 % 3 retries again (count 3); 3 % 3
                // is 0, so no more requests are made until load, show or a close starts one.
                requestAd(adId);
            }
        }

        @Override
        public void onAdLoaded() {
            trackEcpm(adId, fillEvent, GameConfigLoader.AdType.banner);
            // A success clears the failure streak, so a later run of failures again gets up to
            // three attempts.
            loadCount = 0;
        }
    };


    /**
     * 构造函数。
     * 其中创建了一个广告容器用于承载展示的广告。
     * @param adId 广告单元ID
     */
    public BannerAd(String adId) {
        this.adId = adId;
        this.activity = Utils.getActivity();
        // The container is added to the content view only here; later shows only swap its child
        // view and its visibility.
        rootLayout = Utils.getActivity().findViewById(android.R.id.content);

        adContainer = new FrameLayout(Utils.getActivity());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // 横屏时宽度自适应
        int orientation = Utils.getActivity().getResources().getConfiguration().orientation;
        // In landscape the container wraps its content instead of spanning the width, and the
        // gravity below keeps it centred at the bottom edge.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        }

        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        adContainer.setLayoutParams(lp);
        rootLayout.addView(adContainer);
    }

    public void destroy() {
        if(bannerAd != null) {
            bannerAd.destroy();
        }
        activity = null;
        bannerAd = null;
        loadCallback = null;
        bannerListener = null;
        // After unregistering, a config load that arrives later no longer triggers a request on
        // this object.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    public TTLoadBase getLoadAd() {
        // Null before the first request and after destroy.
        return bannerAd;
    }

    public void reloadAd() {
        if (adContainer != null) {
            adContainer.removeAllViews();
            // Hidden as well as emptied, so no blank strip is left at the bottom until a new
            // banner is shown.
            adContainer.setVisibility(View.GONE);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        requestAd(adId);
    }
    /**
     * banner广告的加载。
     * 首先判断配置是否加载成功，如果加载成功就加载广告，如果没有加载，就注册广告的回调，加载成功后在回调中再加载广告。
     */
    public void load() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告");
            requestAd(adId);
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            //注册配置加载回调
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    public void show(){
        // Before any request has created bannerAd, this does nothing.
        if(null != bannerAd){
            View bannerView = bannerAd.getBannerView();
            if (bannerView != null) {
                // Earlier children are removed first, so showing the same loaded ad twice moves its
                // view back into the container instead of adding it again.
                adContainer.removeAllViews();
                adContainer.addView(bannerView);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                if(adContainer.getChildCount() == 0){
                    reloadAd();
                }
                requestAd(adId);
            }
        }
    }

    private void requestAd(String adUnitId) {
        // The previous ad is destroyed before it is replaced, so this object holds one GMBannerAd
        // at a time.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new GMBannerAd(activity, adUnitId);
        // The listener is attached before loadAd, so show, click and close events of this ad reach
        // bannerListener.
        bannerAd.setAdBannerListener(bannerListener);

        // 根据 orientation
        int orientation = Utils.getActivity().getResources().getConfiguration().orientation;
        // Requested image width is 600 in portrait and 400 in landscape, with height 60 in both;
        // orientation is read on each request, so a rotation affects the next request.
        int width = 600;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = 400; // 横屏
        }

        GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(width, 60) // 设置具体的广告宽高
                .setAllowShowCloseBtn(true) // 是否允许自定义关闭按钮
                .build();
        bannerAd.loadAd(adSlotBanner, loadCallback);
        // Counted after loadAd is issued, so the value is the number of attempts in the current
        // streak including this one.
        loadCount++;
    }
}
