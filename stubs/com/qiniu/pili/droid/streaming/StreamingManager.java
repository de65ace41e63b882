/*
 * Stand-in for the Qiniu Pili RTMP push manager (com.qiniu.pili.droid.streaming.StreamingManager).
 * Nothing is pushed to the network: prepare and resume report READY, startStreaming reports
 * STREAMING (INVALID_STREAMING_URL without a usable rtmp URL), pause and destroy report SHUTDOWN,
 * and the frames given while streaming are counted and logged at shutdown.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.util.Log;

import java.net.URI;

public class StreamingManager {
    private static final String TAG = "StreamingManager";

    private volatile StreamingStateChangedListener stateListener;
    private StreamingProfile profile;
    private volatile boolean streaming;
    private long videoFrames;
    private long audioFrames;

    /**
     * The context and codec type are ignored in this stub, whereas Pili uses them to set up its
     * encoders.
     */
    public StreamingManager(Context context, AVCodecType codecType) {
    }

    public void setNativeLoggingEnabled(boolean enabled) {
    }

    public boolean prepare(StreamingProfile profile) {
        this.profile = profile;
        report(StreamingState.READY, null);
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * The session listener is dropped, so none of its callbacks ever run here; Pili calls it, for
     * example to ask whether to restart a broken stream.
     */
    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public boolean resume() {
        if (profile == null) {
            return false;
        }
        report(StreamingState.READY, null);
        return true;
    }

    public boolean startStreaming() {
        URI url = profile == null ? null : profile.getPublishUrl();
        if (url == null || !"rtmp".equals(url.getScheme())) {
            report(StreamingState.INVALID_STREAMING_URL, url);
            return false;
        }
        streaming = true;
        report(StreamingState.STREAMING, null);
        return true;
    }

    public synchronized void inputVideoFrame(byte[] data, int width, int height, int rotation, boolean mirror,
                                             int fourcc, long timestampNs) {
        if (streaming) {
            videoFrames++;
        }
    }

    public synchronized void inputAudioFrame(byte[] pcm, long timestampNs, boolean eof) {
        if (streaming) {
            audioFrames++;
        }
    }

    public void pause() {
        shutdown();
    }

    public void destroy() {
        shutdown();
    }

    private void shutdown() {
        streaming = false;
        synchronized (this) {
            Log.i(TAG, "pushed " + videoFrames + " video and " + audioFrames + " audio frames");
        }
        report(StreamingState.SHUTDOWN, null);
    }

    private void report(StreamingState state, Object extra) {
        StreamingStateChangedListener l = stateListener;
        if (l != null) {
            l.onStateChanged(state, extra);
        }
    }
}
