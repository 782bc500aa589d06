/*
 * Common load, show and destroy contract implemented by the banner and full-screen video wrappers.
 */
package app.ads.interstitial;

public interface AdLifecycle {
    public void load();
    public void show();
    public void destroy();
}
