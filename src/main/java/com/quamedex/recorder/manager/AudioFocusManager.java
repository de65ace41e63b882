package com.quamedex.recorder.manager;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the music audio focus while the player is in front, so other apps' sound pauses for the
 * recording's sound.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager mAudioManager;

    public AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestFocus() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void releaseAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * The camera keeps streaming whatever the focus; nothing changes here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
