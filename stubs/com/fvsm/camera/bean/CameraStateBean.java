/*
 * Stand-in for the recorder camera SDK's state (com.fvsm.camera.bean.CameraStateBean). CmdManager
 * changes the fields on each command and rewrites the state frame in place, so getStateFrame()
 * returns the same array every time; it is null until the camera first opens. Frame layout:
 * 0xAA, rec, lock, mute, sd, mode, tf_cu, flip, mirror, preview model, wifi state, video minutes,
 * a byte the app fills (ADAS state, length - 2), 0x55.
 */
package com.fvsm.camera.bean;

public class CameraStateBean {
    public boolean rec;
    public boolean lock;
    /** true while sound is recorded (the app shows the mic on for it) */
    public boolean mute;
    public boolean sd;
    /** true in photo mode, false in video mode */
    public boolean mode;
    public boolean tfCu;
    public boolean flip;
    public boolean mirror;
    /** 1 front, 2 rear */
    public int previewModel = 1;
    public int wifiState;
    public int videoDuration = 3;
    /** playback position in seconds */
    public int backDuration;
    /** 1 playing, 0 stopped */
    public int backState;
    /** the vehicle speed (km/h) the app last set */
    public int speed;
    public byte[] frame;

    public boolean isCam_rec_state() {
        return rec;
    }

    public boolean isCam_lock_state() {
        return lock;
    }

    public boolean isCam_mute_state() {
        return mute;
    }

    public boolean isCam_sd_state() {
        return sd;
    }

    public boolean isCam_mode_state() {
        return mode;
    }

    public boolean isCam_tf_cu_state() {
        return tfCu;
    }

    public boolean isCam_flip_state() {
        return flip;
    }

    public boolean isCam_mirror_state() {
        return mirror;
    }

    public int getPreviewModel() {
        return previewModel;
    }

    public int getWifiState() {
        return wifiState;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public int getBackDuration() {
        return backDuration;
    }

    public int getBackDuration122() {
        return backDuration;
    }

    public int getBackState() {
        return backState;
    }

    public byte[] getStateFrame() {
        return frame;
    }

    /** Writes the fields into the frame, keeping the byte the app owns. */
    public void pack() {
        if (frame == null) {
            frame = new byte[14];
            frame[0] = (byte) 0xAA;
            frame[13] = 0x55;
        }
        boolean[] flags = {rec, lock, mute, sd, mode, tfCu, flip, mirror};
        for (int i = 0; i < flags.length; i++) {
            frame[i + 1] = (byte) (flags[i] ? 1 : 0);
        }
        frame[9] = (byte) previewModel;
        frame[10] = (byte) wifiState;
        frame[11] = (byte) videoDuration;
    }

    @Override
    public String toString() {
        return "CameraStateBean{rec=" + rec + ", lock=" + lock + ", mute=" + mute + ", sd=" + sd
                + ", mode=" + mode + ", tfCu=" + tfCu + ", flip=" + flip + ", mirror=" + mirror
                + ", previewModel=" + previewModel + ", wifiState=" + wifiState
                + ", videoDuration=" + videoDuration + ", backState=" + backState
                + ", backDuration=" + backDuration + "}";
    }
}
