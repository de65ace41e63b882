/*
 * Describes one parsed remote command: its option code, the channel it arrived by, and the extra
 * arguments some commands need, namely a video type, a video name or a duration.
 */
package com.quamedex.recorder.aidlprotocol.bean;

public class RequestBean {
    private int option;
    /**
     * Stays -1 until a parser sets it, so -1 marks a request whose requestType was never read.
     */
    private int requestType=-1;//1aidl 2广播
    private int videoType;
    private String videoName;
    /**
     * Named values for the two channels listed beside requestType.
     */
    public static final int REQUEST_TYPE_AIDL=1;
    public static final int REQUEST_TYPE_BROADCAST=2;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    @Override
    public String toString() {
        // Prints only the option, so the type, name, duration and channel do not appear in logs.
        return "RequestBean{" +
                ", option=" + option +
                '}';
    }
}
