package com.mellador.unionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.model.Config;

/**
 * The start of the SDK: the game calls init with its activity, its Config and a listener for the
 * SDK's events, then the AdController methods.
 */
public class UnionSdkUtils {

    public interface EventListener {
        void onEvent(String eventName);
    }

    private static final UnionSdkUtils INSTANCE = new UnionSdkUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Config config;
    private EventListener eventListener;

    public static UnionSdkUtils getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Config config, EventListener listener) {
        this.activity = activity;
        this.config = config;
        this.eventListener = listener;
        AdController.getInstance().checkAdBlock();
    }

    public Activity getActivity() {
        return activity;
    }

    public Config getConfig() {
        return config;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
