/*
 * Bridges the voice assistant's broadcasts to the recording service and carries photo results
 * back. One lazily created instance holds a single RemoteStatusCallBack. The first
 * setRemoteStatusCallBack made while RemoteApp.INSTANCE is set registers mReceiver for ten
 * actions, and onReceive maps each action to one callback method. Results go the other way through
 * sendResult, which broadcasts YZS_DO_HW_CAMERA_RESULT with a boolean under EXTRA_SUCCESS. It does
 * so for the wake action's return value and for postCameraError and remoteTakePhoto.
 */
package com.quamedex.recorder.remoteControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quamedex.recorder.App;
import com.tencent.mars.xlog.DFLog;

/**
 * Voice and remote control. The voice assistant's broadcasts (Constant.Action) are handed to the
 * service's RemoteStatusCallBack; the service reports back through the result methods here.
 */
public class RemoteControlManagement {
    /**
     * Tag on every DFLog line written by this class.
     */
    private static final String TAG = "RemoteControlManagement";
    /**
     * Voice and remote snapshots land here; it ends in "/".
     */
    public static String JPG_PATH = App.JPG_PATH;
    /**
     * Key of the boolean extra on the result broadcast: true from remoteTakePhoto, false from
     * postCameraError, and the callback's answer for the wake action.
     */
    public static final String EXTRA_SUCCESS = "success";

    private static RemoteControlManagement instance;
    private RemoteStatusCallBack mCallBack;
    /**
     * Set once mReceiver is registered, so later calls only swap mCallBack and never register the
     * same receiver twice.
     */
    private boolean isRegistered = false;

    /**
     * Synchronized so that two first calls racing each other still share one instance.
     */
    public static synchronized RemoteControlManagement getInstance() {
        if (instance == null) {
            instance = new RemoteControlManagement();
        }
        return instance;
    }

    /**
     * The first call starts listening for the voice assistant; a later one replaces the callback.
     */
    public void setRemoteStatusCallBack(RemoteStatusCallBack callBack) {
        mCallBack = callBack;
        // If RemoteApp.INSTANCE is still null, the callback is stored but nothing is registered; a
        // later call made after it is set does the registration.
        if (!isRegistered && RemoteApp.INSTANCE != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constant.Action.YZS_DO_VOICE_CAMERA);
            filter.addAction(Constant.Action.YZS_DO_VIDEO_LOCK);
            filter.addAction(Constant.Action.YZS_DO_HW_CAMERA);
            filter.addAction(Constant.Action.YZS_DO_WAKEUP);
            filter.addAction(Constant.Action.YZS_DO_OPEN_RECORDING);
            filter.addAction(Constant.Action.YZS_DO_OFF_RECORDING);
            filter.addAction(Constant.Action.RECORDER_SWITCH_FRONT);
            filter.addAction(Constant.Action.RECORDER_SWITCH_BEHIND);
            filter.addAction(Constant.Action.YZS_ACC_ON);
            filter.addAction(Constant.Action.YZS_DO_COLLISION);
            RemoteApp.INSTANCE.registerReceiver(mReceiver, filter);
            isRegistered = true;
        }
    }

    /**
     * Registered without a Handler, so onReceive and every callback method it calls run on the
     * main thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DFLog.d(TAG, "onReceive " + action);
            // Read once into a local so that a concurrent setRemoteStatusCallBack cannot change it
            // between the null check and the call.
            RemoteStatusCallBack callBack = mCallBack;
            if (callBack == null || action == null) {
                return;
            }
            switch (action) {
                case Constant.Action.YZS_DO_VOICE_CAMERA:
                    callBack.voiceStatusTakePhoto();
                    break;
                case Constant.Action.YZS_DO_VIDEO_LOCK:
                    callBack.voiceStatusTakeLock();
                    break;
                case Constant.Action.YZS_DO_HW_CAMERA:
                    callBack.remoteStatusTakePhoto();
                    break;
                case Constant.Action.YZS_DO_WAKEUP:
                    // Only the wake action answers from here: the callback's boolean becomes the
                    // result broadcast at once, while the other actions send nothing in this
                    // method.
                    sendResult(callBack.remoteStatusTakeWake());
                    break;
                case Constant.Action.YZS_DO_OPEN_RECORDING:
                    callBack.voiceStatusOpenRecording();
                    break;
                case Constant.Action.YZS_DO_OFF_RECORDING:
                    callBack.voiceStatusOffRecording();
                    break;
                case Constant.Action.RECORDER_SWITCH_FRONT:
                    callBack.voiceRecorderSwitchFront();
                    break;
                case Constant.Action.RECORDER_SWITCH_BEHIND:
                    callBack.voiceRecorderSwitchBehind();
                    break;
                case Constant.Action.YZS_ACC_ON:
                    callBack.arCameraIdTransmit();
                    break;
                case Constant.Action.YZS_DO_COLLISION:
                    callBack.collisionDvr();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The camera could not take the requested photo.
     */
    public void postCameraError() {
        DFLog.d(TAG, "postCameraError");
        sendResult(false);
    }

    public void remoteTakePhoto() {
        DFLog.d(TAG, "remoteTakePhoto");
        // The success counterpart of postCameraError, sending true on the same result action.
        sendResult(true);
    }

    /**
     * This method and the next two only log; none of them sends a broadcast.
     */
    public void voiceTakeLock() {
        DFLog.d(TAG, "voiceTakeLock");
    }

    public void voiceOpenRecording() {
        DFLog.d(TAG, "voiceOpenRecording");
    }

    public void voiceOffRecording() {
        DFLog.d(TAG, "voiceOffRecording");
    }

    private void sendResult(boolean success) {
        // Without RemoteApp.INSTANCE the result is dropped with no log line.
        if (RemoteApp.INSTANCE == null) {
            return;
        }
        Intent intent = new Intent(Constant.Action.YZS_DO_HW_CAMERA_RESULT);
        intent.putExtra(EXTRA_SUCCESS, success);
        RemoteApp.INSTANCE.sendBroadcast(intent);
    }

    /**
     * One method per listened action, called by mReceiver.
     */
    public interface RemoteStatusCallBack {
        void voiceStatusTakePhoto();

        void voiceStatusTakeLock();

        void remoteStatusTakePhoto();

        /**
         * Takes a photo and answers whether it succeeded.
         */
        boolean remoteStatusTakeWake();

        void voiceStatusOpenRecording();

        void voiceStatusOffRecording();

        void voiceRecorderSwitchFront();

        void voiceRecorderSwitchBehind();

        void arCameraIdTransmit();

        /**
         * No case in mReceiver calls this method.
         */
        void adasFrameTransmit(int identification);

        void collisionDvr();
    }
}
