/*
 * Fixed encoder settings for live pushing and recording with the Qiniu PILI streaming SDK: a
 * 960×540 landscape frame, a hardware codec fed YUV input with hardware audio, bitrate-priority
 * rate control, and automatic bitrate adjustment between the min and max limits. All values are
 * compile-time constants.
 */
package cn.mellator.recorder_sdk;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.StreamingProfile;

public class EncodingConfig {//配置推流和录制视频编码配置
    public static final int mVideoSizeCustomWidth = 960;
    public static final int mVideoSizeCustomHeight = 540;
    public static final int mAdaptiveBitrateMax = 1228800;
    public static final int mAdaptiveBitrateMin = 153600;
    public static final boolean mVideoFPSControl = true;
    public static final int mVideoQualityPreset = 0;
    public static final AVCodecType mCodecType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
    public static final StreamingProfile.ENCODING_ORIENTATION mVideoOrientation = StreamingProfile.ENCODING_ORIENTATION.LAND;
    public static final StreamingProfile.EncoderRCModes mVideoRateControl = StreamingProfile.EncoderRCModes.BITRATE_PRIORITY;
    public static final StreamingProfile.BitrateAdjustMode mBitrateAdjustMode = StreamingProfile.BitrateAdjustMode.Auto;
    /**
     * Chooses the filter mode by its position in the enum (the second declared constant), so a
     * reordered enum would change the choice.
     */
    public static final StreamingProfile.YuvFilterMode mYuvFilterMode = StreamingProfile.YuvFilterMode.values()[1];
}
