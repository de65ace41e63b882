/*
 * Stand-in for the Qiniu Pili RTMP push SDK's states (com.qiniu.pili.droid.streaming.StreamingState).
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    READY, STREAMING, SHUTDOWN, INVALID_STREAMING_URL, UNAUTHORIZED_STREAMING_URL
}
