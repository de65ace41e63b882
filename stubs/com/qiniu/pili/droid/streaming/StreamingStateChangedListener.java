/*
 * Stand-in for the Qiniu Pili RTMP push SDK's state listener
 * (com.qiniu.pili.droid.streaming.StreamingStateChangedListener).
 */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
