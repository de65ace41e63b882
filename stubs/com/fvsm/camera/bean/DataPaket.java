/*
 * Stand-in for the recorder camera SDK's read packet (com.fvsm.camera.bean.DataPaket): data holds
 * exactly length bytes of the file opened with CmdManager.openReadFile.
 */
package com.fvsm.camera.bean;

public class DataPaket {
    public byte[] data;
    public int length;
}
