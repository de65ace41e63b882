/*
 * Stand-in for the GaoDe (AMap Auto) AR camera demo's file helper
 * (com.autonavi.amapauto.gdarcameraservice.utils.FileUtils).
 */
package com.autonavi.amapauto.gdarcameraservice.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Makes the folder and the file in it; with recreate an existing file is emptied first.
     * Returns the file's path, or "" when it cannot be made.
     */
    public static String createMkdirsAndFiles(String dir, String name, boolean recreate) {
        File file = new File(dir, name);
        try {
            file.getParentFile().mkdirs();
            if (recreate) {
                file.delete();
            }
            if (file.exists() || file.createNewFile()) {
                return file.getPath();
            }
        } catch (IOException e) {
            // falls through
        }
        return "";
    }
}
