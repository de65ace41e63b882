/*
 * Carries the outcome of a command back to a caller: a success flag, an error id and reason, the
 * option it answers, and optional results such as one file path, a list of file names and an ADAS
 * state string. All fields are plain mutable properties with no validation, so unset ints read 0
 * and unset objects read null.
 */
package com.quamedex.recorder.aidlprotocol.bean;

import java.util.ArrayList;

public class ReplyBean {
    private boolean isSuccess;
    private int errorId;
    private String reason;
    private int option;
    private String filePath;
    private ArrayList<String> fileList;
    private String adasState;

    public String getAdasState() {
        return adasState;
    }

    public void setAdasState(String adasState) {
        this.adasState = adasState;
    }

    public ArrayList<String> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<String> fileList) {
        this.fileList = fileList;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getReason() {
        return reason;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    @Override
    public String toString() {
        // Only the flag, error id, reason and option are printed; filePath, fileList and adasState
        // are left out of the text.
        return "ReplyBean{" +
                "isSuccess=" + isSuccess +
                ", errorId=" + errorId +
                ", reason=" + reason +
                ", option=" + option +
                '}';
    }
}
