/*
 * Part of the stand-in for the Klevin ad SDK (com.tencent.klevin.ads.ad). The Klevin SDK is not served
 * by any public package registry; this package-private helper holds what the stand-in ad classes
 * share: error codes and posting to the main looper.
 */
package com.tencent.klevin.ads.ad;

import android.os.Handler;
import android.os.Looper;

import com.tencent.klevin.KlevinManager;

final class AdSupport {

    /** Load refused: KlevinManager.init has not succeeded. */
    static final int ERROR_NOT_INITIALIZED = 2001;
    /** Load refused: the request is missing or its posId is not positive. */
    static final int ERROR_INVALID_REQUEST = 2002;
    /** show() called on an ad that was already shown. */
    static final int ERROR_ALREADY_SHOWN = 3001;

    private AdSupport() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 0 when a load may go ahead, else the error code of the refusal. */
    static int refusalCode(long posId) {
        if (!KlevinManager.isInitialized()) {
            return ERROR_NOT_INITIALIZED;
        }
        if (posId <= 0) {
            return ERROR_INVALID_REQUEST;
        }
        return 0;
    }

    /** The message that goes with a refusal code. */
    static String refusalMessage(int code, long posId) {
        return code == ERROR_NOT_INITIALIZED
                ? "Klevin SDK is not initialized" : "invalid posId: " + posId;
    }
}
