/*
 * Stand-in for the maker's own stats SDK (com.mellador.stat), which is not published to any public
 * package registry. This interface was written for this project from its caller, AdController.
 */
package com.mellador.stat.callback;

/** Answer to StatSdk.getUuidAsync, delivered on the main looper. */
public interface UuidListener {

    void onSuccess(String uuid);

    void onFail(String failMsg);
}
