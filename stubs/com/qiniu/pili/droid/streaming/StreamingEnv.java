/*
 * Stand-in for the Qiniu Pili RTMP push SDK's set-up (com.qiniu.pili.droid.streaming.StreamingEnv);
 * there are no native libraries to load here.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    public static void init(Context context) {
    }
}
