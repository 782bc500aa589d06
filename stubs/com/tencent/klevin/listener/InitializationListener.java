/*
 * Stand-in for the Klevin ad SDK's InitializationListener (com.tencent.klevin.listener). The Klevin
 * SDK is not served by any public package registry, so this interface was written for this project
 * from its only caller, KleinPlatform.
 */
package com.tencent.klevin.listener;

/** Answer to KlevinManager.init, delivered on the main looper. */
public interface InitializationListener {

    /** Device-identifier notice. This stand-in never calls it. */
    void onIdentifier(boolean hasImei, String subPackageName);

    void onSuccess();

    void onError(int errorCode, String msg);
}
