// Stand-in for the GroMore mediation SDK's AdError, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api;

/** Why a load or a show failed: a code and a message. */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "'}";
    }
}
