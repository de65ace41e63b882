package com.quamedex.recorder.bean;

import java.io.Serializable;

/**
 * One recording or photo on the camera's card, as the file lists and the upload queue hold it.
 */
public class FileBean implements Serializable {
    public String fileName;
    /**
     * 0 normal, 1 locked, 3 photo, 4 rear camera.
     */
    public int fileType;
    public int fileIndex;
    /**
     * Length in seconds.
     */
    public int duration;
    public long fileSize;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int sencond;
    public long dayTime;
    /**
     * Upload state label; null while the file is not queued for upload.
     */
    public String LoadUpType;
    public int process;
}
