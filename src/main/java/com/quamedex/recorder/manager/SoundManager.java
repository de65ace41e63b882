package com.quamedex.recorder.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.quamedex.recorder.App;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.tencent.mars.xlog.DFLog;

import java.util.HashMap;

/**
 * Plays the app's raw clips: edog and UI sounds on one channel, ADAS warnings on another, so a
 * warning does not cut a prompt short. The sound model picks the player: SOUND_POOL keeps the
 * clips loaded, MEDIA_PLAYER opens each clip as it plays.
 */
public class SoundManager {
    private static final String TAG = "SoundManager";
    public static final int MEDIA_PLAYER = 0;
    public static final int SOUND_POOL = 1;

    private static SoundManager instance;
    private Context mContext;
    private int mSoundModel = MEDIA_PLAYER;
    private SoundPool mSoundPool;
    /**
     * Raw resource id to its SoundPool sample once loaded.
     */
    private final HashMap<Integer, Integer> mSamples = new HashMap<>();
    private MediaPlayer mEdogPlayer;
    private MediaPlayer mAdasPlayer;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mSoundModel = SharedPreferencesUtil.getSoundModel(mContext);
    }

    public void setSoundModel(int soundModel) {
        mSoundModel = soundModel;
    }

    public void edogPlay(int resId) {
        mEdogPlayer = play(mEdogPlayer, resId);
    }

    public void adasPlay(int resId) {
        mAdasPlayer = play(mAdasPlayer, resId);
    }

    /**
     * Returns the channel's player after this call: with MEDIA_PLAYER the clip playing now (the
     * previous one is stopped), with SOUND_POOL the unchanged current one.
     */
    private synchronized MediaPlayer play(MediaPlayer current, int resId) {
        Context context = mContext != null ? mContext : App.getInstance();
        DFLog.d(TAG, "play " + resId + " model " + mSoundModel);
        if (mSoundModel == SOUND_POOL) {
            playPool(context, resId);
            return current;
        }
        if (current != null) {
            current.release();
        }
        // create() answers null when the clip cannot be opened.
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            DFLog.e(TAG, "cannot open sound " + resId);
            return null;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
        return player;
    }

    /**
     * A clip is loaded on its first play and starts once loading completes.
     */
    private void playPool(Context context, final int resId) {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }
            });
        }
        Integer sample = mSamples.get(resId);
        if (sample == null) {
            mSamples.put(resId, mSoundPool.load(context, resId, 1));
        } else {
            mSoundPool.play(sample, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }
}
