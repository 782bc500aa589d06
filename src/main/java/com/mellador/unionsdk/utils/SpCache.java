package com.mellador.unionsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpCache {
    /**
     * The tests read this same file name, so renaming it leaves earlier cached values behind.
     */
    private static final String NAME = "unionsdk_cache";

    private static SharedPreferences preferences() {
        return Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk later, but a getString right after already sees the new value.
        preferences().edit().putString(key, value).apply();
    }
}
