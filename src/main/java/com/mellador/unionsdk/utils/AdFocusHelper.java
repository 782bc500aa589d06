package com.mellador.unionsdk.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes transient audio focus from the game while a full-screen ad is awaited, and gives it back.
 */
public class AdFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private static final AdFocusHelper INSTANCE = new AdFocusHelper();

    public static AdFocusHelper getInstance() {
        return INSTANCE;
    }

    private AudioManager audioManager() {
        return (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The sense is inverted: true gives focus back to the game, and false takes transient focus
     * for the ad.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            release();
        } else {
            audioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void release() {
        audioManager().abandonAudioFocus(this);
    }

    /**
     * Changes are ignored; the listener only identifies the request that abandonAudioFocus drops.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
