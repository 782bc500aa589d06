/*
 * Loads a mediated splash ad for one slot and shows it in a full-size container placed over the
 * activity's content view. load destroys any previous ad, then builds a new one with
 * splashListener and a timeout of timeoutMs. Fill and load errors are reported through
 * BaseAdapter. show attaches the container to the content view when it has no parent and hands the
 * container to the ad. Dismiss or skip notifies the game and removes the container. destroy
 * releases the ad and drops the callbacks.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.Utils;
import app.ads.sdk.NetworkRequestInfoFactory;

public class SplashAdapter extends BaseAdapter implements AdLifecycle
{
    private static final String logTag = "SplashAdapter";
    /**
     * The load timeout, in milliseconds, passed to the splash slot.
     */
    private static final int timeoutMs = 4000;

    private String slotId;

    private GMSplashAd splashAd;
    private Activity activity;
    /**
     * The activity's android.R.id.content root view, which the splash container is added to and
     * removed from.
     */
    private FrameLayout contentView;
    /**
     * Reused across shows, so show checks its parent before adding it.
     */
    private FrameLayout splashContainer;

    public SplashAdapter(String slotId)
    {
        this.slotId = slotId;

        activity = Utils.getActivity();
        contentView = Utils.getActivity().findViewById(android.R.id.content);
        splashContainer = new FrameLayout(Utils.getActivity());
        // The splash covers the whole content area.
        splashContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * A successful load goes to fill tracking and a failed load to error tracking. A timeout sends
     * nothing.
     */
    private GMSplashAdLoadCallback loadCallback = new GMSplashAdLoadCallback()
    {
        @Override
        public void onSplashAdLoadSuccess()
        {
            trackEcpm(slotId, fillEvent, AdType.splash);
        }

        @Override
        public void onSplashAdLoadFail(@NonNull AdError adError)
        {
            trackLoadInfos(slotId, AdType.splash);
        }

        @Override
        public void onAdLoadTimeout()
        {
        }
    };

    private GMSplashAdListener splashListener = new GMSplashAdListener()
    {
        @Override
        public void onAdShow()
        {
            trackEcpm(slotId, showEvent, AdType.splash);
            Utils.notifyEvent(EventName.SPLASH_SHOW);
        }

        @Override
        public void onAdShowFail(@NonNull AdError adError)
        {
        }

        @Override
        public void onAdClicked()
        {
            trackEcpm(slotId, clickEvent, AdType.splash);
        }

        // Dismiss and skip end the splash the same way: the game gets SPLASH_CLOSE and the overlay
        // leaves the content view.
        @Override
        public void onAdDismiss()
        {
            Utils.notifyEvent(EventName.SPLASH_CLOSE);
            contentView.removeView(splashContainer);
        }

        @Override
        public void onAdSkip()
        {
            Utils.notifyEvent(EventName.SPLASH_CLOSE);
            contentView.removeView(splashContainer);
        }
    };

    @Override
    public TTLoadBase getLoadAd()
    {
        return splashAd;
    }

    @Override
    public void show()
    {
        // Only needs load to have created an ad object. It does not check that the load has
        // finished.
        if (splashAd != null)
        {
            // addView throws if the child already has a parent, so the container is attached only
            // while it is detached.
            if (splashContainer.getParent() == null)
            {
                contentView.addView(splashContainer);
            }

            splashAd.showAd(splashContainer);
        }
    }

    @Override
    public void load()
    {
        loadSplash(slotId);
    }

    @Override
    public void destroy()
    {
        if (splashAd != null)
        {
            splashAd.destroy();
        }

        activity = null;
        loadCallback = null;
        splashListener = null;
    }

    private void loadSplash(String slotId)
    {
        // Each load destroys the previous ad object before replacing it.
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = new GMSplashAd(activity, slotId);
        // 设置开屏的广告监听器
        splashAd.setAdSplashListener(splashListener);

        // Asks for an image the size of the stored activity's full screen, with the load timeout
        // from timeoutMs.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity))//设置开屏的图片的宽高(全屏)
                .setTimeOut(timeoutMs)// 单位毫秒
                .setSplashButtonType(1)
                .setDownloadType(1)
                .setForceLoadBottom(true)
                .build();
        // Extra network request info comes from NetworkRequestInfoFactory and is passed in with
        // the slot and the load callback.
        GMNetworkRequestInfo networkRequestInfo = NetworkRequestInfoFactory.create();
        splashAd.loadAd(adSlot, networkRequestInfo, loadCallback);
    }
}
