/*
 * Stand-in for the Qiniu Pili RTMP push SDK's session listener
 * (com.qiniu.pili.droid.streaming.StreamingSessionListener); the stand-in never calls it.
 */
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {
    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);

    int onPreviewFpsSelected(List<int[]> fpsList);

    boolean onRecordAudioFailedHandled(int code);

    boolean onRestartStreamingHandled(int code);
}
