/*
 * Routes the broadcasts in its filter to the matching FroegroundIface call, one call per action.
 * The owner calls registerReceiver to start listening and unregisterReceiver to stop, and
 * isRegistered lets either call repeat harmlessly. onReceive compares the action string against
 * each constant in turn. An action that matches none of them is logged and dropped.
 */
package com.quamedex.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quamedex.recorder.aidlprotocol.util.ProtocolConst;
import com.quamedex.recorder.iface.FroegroundIface;
import com.quamedex.recorder.remoteControl.Constant;
import com.tencent.mars.xlog.DFLog;

/**
 * Broadcasts that other apps send to the foreground service: the command protocol, clock
 * changes, the floating window, sound requests and GaoDe's camera query.
 */
public class FroegroundReceiver extends BroadcastReceiver {
    private static final String TAG = "FroegroundReceiver";
    /**
     * These action strings are public; other apps must send exactly these values, so renaming one
     * cuts those senders off.
     */
    public static final String ACTION_SHOW_POPU_WINDOW = "com.quamedex.intent.action.SHOW_POPU_WINDOW";
    public static final String ACTION_HIDE_POPU_WINDOW = "com.quamedex.intent.action.HIDE_POPU_WINDOW";
    /**
     * Both carry the sound as the int extra EXTRA_TYPE.
     */
    public static final String ACTION_PLAY_EDOG_SOUND = "com.quamedex.intent.action.PLAY_EDOG_SOUND";
    public static final String ACTION_PLAY_ADAS_SOUND = "com.quamedex.intent.action.PLAY_ADAS_SOUND";
    public static final String ACTION_PULL_USB = "com.quamedex.intent.action.PULL_USB";
    /**
     * When the extra is missing, both sound actions pass type 0.
     */
    public static final String EXTRA_TYPE = "type";

    private final Context mContext;
    private final FroegroundIface mIface;
    /**
     * Tracks the registration, because Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private boolean isRegistered = false;

    public FroegroundReceiver(Context context, FroegroundIface iface) {
        mContext = context;
        mIface = iface;
    }

    /**
     * Registering twice keeps the single registration.
     */
    public void registerReceiver() {
        if (isRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ProtocolConst.HUIYING_BROADCAST_SEND);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ACTION_SHOW_POPU_WINDOW);
        filter.addAction(ACTION_HIDE_POPU_WINDOW);
        filter.addAction(ACTION_PLAY_EDOG_SOUND);
        filter.addAction(ACTION_PLAY_ADAS_SOUND);
        filter.addAction(ACTION_PULL_USB);
        filter.addAction(Constant.Action.AUTONAVI_STANDARD_BROADCAST);
        // The receiver is registered at runtime on mContext, so it only hears broadcasts between
        // registerReceiver and unregisterReceiver, the system clock actions included.
        mContext.registerReceiver(this, filter);
        isRegistered = true;
    }

    public void unregisterReceiver() {
        if (isRegistered) {
            mContext.unregisterReceiver(this);
            isRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DFLog.d(TAG, "onReceive " + action);
        // The whole intent is handed over, so remotecmd reads the JSON from the intent's own
        // extras.
        if (ProtocolConst.HUIYING_BROADCAST_SEND.equals(action)) {
            mIface.remotecmd(intent);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            mIface.syncTime();
        } else if (ACTION_SHOW_POPU_WINDOW.equals(action)) {
            mIface.showPopuWindow();
        } else if (ACTION_HIDE_POPU_WINDOW.equals(action)) {
            mIface.hidePopuWindow();
        } else if (ACTION_PLAY_EDOG_SOUND.equals(action)) {
            mIface.playEdogSound(intent.getIntExtra(EXTRA_TYPE, 0));
        } else if (ACTION_PLAY_ADAS_SOUND.equals(action)) {
            mIface.playAdasSound(intent.getIntExtra(EXTRA_TYPE, 0));
        } else if (ACTION_PULL_USB.equals(action)) {
            // No extras are read here; the service decides what to do on its own.
            mIface.pullUsb();
        } else if (Constant.Action.AUTONAVI_STANDARD_BROADCAST.equals(action)) {
            // GaoDe asks which camera feeds its AR view.
            mIface.sendGdBroadcast();
        }
    }
}
