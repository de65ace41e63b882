package com.quamedex.recorder.manager;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one ADAS warning clip at a time through MediaPlayer; a new clip stops the one playing.
 */
public class AdasSoundManager {
    private static AdasSoundManager instance;
    private MediaPlayer mPlayer;

    public static synchronized AdasSoundManager getInstance() {
        if (instance == null) {
            instance = new AdasSoundManager();
        }
        return instance;
    }

    public synchronized void playSound(Context context, int resId) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(context, resId);
        if (mPlayer != null) {
            mPlayer.start();
        }
    }
}
