// Stand-in for the GroMore mediation SDK's GMFullVideoAdLoadCallback, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import com.bytedance.msdk.api.AdError;

/** Told how a full-screen video load ended. */
public interface GMFullVideoAdLoadCallback {
    void onFullVideoAdLoad();

    void onFullVideoCached();

    void onFullVideoLoadFail(AdError adError);
}
