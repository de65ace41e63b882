/*
 * Mutable record of one upload entry: its name, type code, progress, file path and the FileBean it
 * refers to. The constructor sets all five values, and setters let the entry be updated as its
 * progress changes; no value is checked.
 */
package com.quamedex.recorder.bean;

import java.io.Serializable;

public class LoadUpFileBean implements Serializable {
    private String name;
    /**
     * An int code with no check here; its meaning is set by the callers.
     */
    private int type;
    /**
     * Stored as given, with no clamping to a range.
     */
    private int progress;
    private String path;
    /**
     * Not copied, so changes made through getFileBean affect the same object the caller passed in.
     */
    private FileBean fileBean;

    public LoadUpFileBean(String name, int type, int progress,String path,FileBean fileBean) {
        this.name = name;
        this.type = type;
        this.progress = progress;
        this.path=path;
        this.fileBean=fileBean;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    public String getPath() {
        return path;
    }
    public FileBean getFileBean() {
        return fileBean;
    }
}
