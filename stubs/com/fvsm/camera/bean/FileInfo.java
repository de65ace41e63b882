/*
 * Stand-in for the recorder camera SDK's file info (com.fvsm.camera.bean.FileInfo): a recording's
 * length in seconds and its size in bytes.
 */
package com.fvsm.camera.bean;

public class FileInfo {
    public int filelength;
    public int filesize;
}
