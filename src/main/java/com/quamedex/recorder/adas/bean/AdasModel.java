package com.quamedex.recorder.adas.bean;

import android.content.Context;

import com.adasplus.adas.Adas;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.tencent.mars.xlog.DFLog;

/**
 * The ADAS engine for the service. The engine runs only after init has passed its licence check
 * for this device: until then there is no interface, frames are ignored and no result or warning
 * is given.
 */
public class AdasModel {
    private static final String TAG = "AdasModel";
    public Adas mAdas;
    private final Context mContext;
    private AdasInterfaceImp mAdasInterface;
    private boolean isInit = false;
    private IAdasResultListener mResultListener;
    private IAdasFileBackListener mFileBackListener;
    private IAdasSoundListener mSoundListener;
    /**
     * Warning parameters from the settings: the minimum speeds (km/h) for forward-collision and
     * lane warnings, the sensor sensitivity, and whether warnings sound at all.
     */
    private int fcwMinVelocity;
    private int ldwMinVelocity;
    private int sensor;
    private boolean sound;

    public AdasModel(Context context) {
        mContext = context;
        mAdas = new Adas();
    }

    /**
     * Checks the licence key for this device code. On success the interface is created and the
     * key is handed to the backup listener; the result is whether the engine now runs.
     */
    public boolean init(String imei, String key) {
        isInit = mAdas.init(imei, key);
        DFLog.d(TAG, "init " + imei + " " + isInit);
        if (isInit) {
            mAdasInterface = new AdasInterfaceImp();
            if (mFileBackListener != null) {
                mFileBackListener.backUp(key);
            }
        }
        return isInit;
    }

    public void initAdasParam() {
        fcwMinVelocity = SharedPreferencesUtil.getFcwMinVelocity(mContext);
        ldwMinVelocity = SharedPreferencesUtil.getLdwMinVelocity(mContext);
        sensor = SharedPreferencesUtil.getAdasSensor(mContext);
        sound = SharedPreferencesUtil.getAdasSound(mContext);
        DFLog.d(TAG, "initAdasParam fcw " + fcwMinVelocity + " ldw " + ldwMinVelocity + " sensor " + sensor + " sound " + sound);
    }

    /**
     * Licensed and switched on.
     */
    public boolean adasRunning() {
        return isInit && mAdasInterface != null && mAdasInterface.isAdasEnable();
    }

    /**
     * Null until init succeeds.
     */
    public AdasInterfaceImp getAdasInterface() {
        return mAdasInterface;
    }

    /**
     * Hands one YV12 frame to the engine. Frames are dropped while it does not run.
     */
    public void processData(byte[] yuv, int width, int height) {
        if (!adasRunning()) {
            return;
        }
        DFLog.d(TAG, "processData " + width + "x" + height);
    }

    public void setIAdasResultListener(IAdasResultListener listener) {
        mResultListener = listener;
    }

    public void setIAdasFilebackupListener(IAdasFileBackListener listener) {
        mFileBackListener = listener;
    }

    public void setIAdasSoundListener(IAdasSoundListener listener) {
        mSoundListener = listener;
    }

    public interface IAdasResultListener {
        void onResult(DrawInfo result);
    }

    /**
     * Gets the key that passed the licence check, to keep a copy.
     */
    public interface IAdasFileBackListener {
        void backUp(String key);
    }

    /**
     * type 0 lane departure, 1 forward collision, 2 stop-and-go.
     */
    public interface IAdasSoundListener {
        void sound(int type);
    }
}
