package com.quamedex.recorder.utils;

import com.quamedex.recorder.App;

/**
 * Paths shared by the snapshot and the command protocol.
 */
public class Const {
    /**
     * Snapshots taken from the floating window and by remote command land here. It ends in "/" so
     * a file name can be appended.
     */
    public static String JPG_PATH = App.JPG_PATH;
}
