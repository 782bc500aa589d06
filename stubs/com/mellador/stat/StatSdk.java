/*
 * Stand-in for the maker's own stats SDK (com.mellador.stat), which is not published to any public
 * package registry. This small working substitute was written for this project from its caller,
 * AdController: it only provides the device's stats UUID.
 */
package com.mellador.stat;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mellador.stat.callback.UuidListener;

import java.util.UUID;

public final class StatSdk {

    /** The SharedPreferences file and key that keep the UUID. */
    public static final String PREFS_NAME = "mellador_stat";
    public static final String KEY_UUID = "uuid";

    private StatSdk() {
    }

    /**
     * Answers, on the main looper, the UUID of this installation: made at random the first time and
     * kept in SharedPreferences afterwards. Answers onFail when there is no application to keep it in.
     */
    public static void getUuidAsync(final UuidListener listener) {
        String uuid = null;
        String failMsg = null;
        try {
            uuid = obtainUuid();
            if (uuid == null) {
                failMsg = "no application context";
            }
        } catch (RuntimeException e) {
            failMsg = "cannot read uuid: " + e.getMessage();
        }
        if (listener == null) {
            return;
        }
        final String answer = uuid;
        final String why = failMsg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onSuccess(answer);
                } else {
                    listener.onFail(why);
                }
            }
        });
    }

    private static synchronized String obtainUuid() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
