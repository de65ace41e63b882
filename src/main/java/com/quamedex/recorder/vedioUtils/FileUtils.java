package com.quamedex.recorder.vedioUtils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The folder dir (such as "/compress") under external storage, created when missing. An
     * existing folder is returned as it is.
     */
    public static File createDir(String dir) {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
