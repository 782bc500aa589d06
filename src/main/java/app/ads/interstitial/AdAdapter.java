/*
 * Declares the load, show, destroy and event-reporting contract for one kind of ad.
 */
package app.ads.interstitial;

import com.mellador.unionsdk.ad.GameConfigLoader.AdType;

public interface AdAdapter
{
    void load();

    void show();

    void destroy();

    void reportEvent(AdType type);
}
