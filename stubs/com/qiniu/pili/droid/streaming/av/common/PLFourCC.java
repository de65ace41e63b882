/*
 * Stand-in for the Qiniu Pili RTMP push SDK's pixel formats
 * (com.qiniu.pili.droid.streaming.av.common.PLFourCC).
 */
package com.qiniu.pili.droid.streaming.av.common;

public class PLFourCC {
    public static final int FOURCC_I420 = 0x30323449;
}
