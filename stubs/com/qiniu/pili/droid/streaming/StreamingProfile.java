/*
 * Stand-in for the Qiniu Pili RTMP push SDK's profile (com.qiniu.pili.droid.streaming.StreamingProfile).
 * Only the publish URL matters to the stand-in manager; the encoding settings are accepted as they
 * come, since nothing is encoded.
 */
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    private URI publishUrl;

    public enum ENCODING_ORIENTATION { LAND }

    public enum EncoderRCModes { BITRATE_PRIORITY }

    public enum BitrateAdjustMode { Auto }

    /** The app picks the second mode by position. */
    public enum YuvFilterMode { None, Linear }

    public static class AudioProfile {
        public AudioProfile(int sampleRate, int bitrate) {
        }
    }

    public static class VideoProfile {
        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
        }
    }

    public static class AVProfile {
        public AVProfile(VideoProfile video, AudioProfile audio) {
        }
    }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = new URI(url);
        return this;
    }

    URI getPublishUrl() {
        return publishUrl;
    }

    public StreamingProfile setAVProfile(AVProfile profile) {
        return this;
    }

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setPreferredVideoEncodingSize(int width, int height) {
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setFpsControllerEnable(boolean enable) {
        return this;
    }

    public StreamingProfile setYuvFilterMode(YuvFilterMode mode) {
        return this;
    }

    public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) {
        return this;
    }

    public StreamingProfile setVideoAdaptiveBitrateRange(int min, int max) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    /**
     * Ignored in this stub; in Pili it sets the timeout for sending data to the server.
     */
    public StreamingProfile setSendTimeoutInSecond(int seconds) {
        return this;
    }
}
