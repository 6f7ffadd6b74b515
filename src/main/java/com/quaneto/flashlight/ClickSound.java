package com.quaneto.flashlight;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the platform's key click, so no sound file is needed.
 */
public class ClickSound {

    private AudioManager audioManager;

    public ClickSound(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start() {
        // The click is not played when the user has turned system sound effects off.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
