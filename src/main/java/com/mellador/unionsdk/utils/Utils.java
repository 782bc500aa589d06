/*
 * Gives static access to the activity, its application context and the game's event listener, all
 * read from the UnionSdkUtils singleton on each call.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.mellador.unionsdk.UnionSdkUtils;

public class Utils {

    public static Activity getActivity() {
        return UnionSdkUtils.getInstance().getActivity();
    }

    public static Context getContext() {
        Activity activity = getActivity();
        // Null when the singleton holds no activity.
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * Hands the event to the game's listener on the main looper, whichever thread sends it.
     */
    public static void notifyEvent(final String eventName) {
        // The listener is read at send time, so the posted task calls the one registered now; with
        // none registered the event is dropped.
        final UnionSdkUtils.EventListener listener = UnionSdkUtils.getInstance().getEventListener();
        if (listener == null) {
            return;
        }
        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(eventName);
            }
        });
    }
}
