package com.mellador.unionsdk.utils;

/**
 * The events the game receives through the listener given to UnionSdkUtils.init.
 */
public class EventName {
    /**
     * Each value equals its constant name, and the game's listener matches on these strings, so
     * changing one breaks the games that use it.
     */
    public static final String INIT_FINISHED = "INIT_FINISHED";
    public static final String VIDEO_READY = "VIDEO_READY";
    public static final String REWARD_SHOW = "REWARD_SHOW";
    public static final String REWARD_SHOW_FAIL = "REWARD_SHOW_FAIL";
    /**
     * In the tests a rewarded show sends REWARD_SHOW, then REWARD_VERIFY, then REWARD_CLOSE.
     */
    public static final String REWARD_VERIFY = "REWARD_VERIFY";
    public static final String REWARD_CLOSE = "REWARD_CLOSE";
    public static final String REWARD_VIDEO_FAILED = "REWARD_VIDEO_FAILED";
    public static final String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW";
    public static final String INTERSTITIAL_SHOW_FAIL = "INTERSTITIAL_SHOW_FAIL";
    public static final String INTERSTITIAL_CLOSE = "INTERSTITIAL_CLOSE";
    public static final String INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED";
    public static final String SPLASH_SHOW = "SPLASH_SHOW";
    public static final String SPLASH_CLOSE = "SPLASH_CLOSE";
    public static final String SPLASH_FAILED = "SPLASH_FAILED";
    public static final String BANNER_LOADED = "BANNER_LOADED";
    public static final String BANNER_SHOW = "BANNER_SHOW";
    public static final String BANNER_CLOSE = "BANNER_CLOSE";
    public static final String FEED_FAILED = "FEED_FAILED";
}
