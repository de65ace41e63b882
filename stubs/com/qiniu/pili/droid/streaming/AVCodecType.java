/*
 * Stand-in for the Qiniu Pili RTMP push SDK's codec choice (com.qiniu.pili.droid.streaming.AVCodecType).
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC
}
