/*
 * Stand-in for the recorder camera SDK's file helpers (com.fvsm.camera.util.FileUtils): copy an
 * asset of the app to a path, making its folders.
 */
package com.fvsm.camera.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean Assets2Sd(Context context, String asset, String dest) {
        try {
            Assets2Sd1(context, asset, dest);
            return true;
        } catch (IOException e) {
            new File(dest).delete();
            return false;
        }
    }

    public static void Assets2Sd1(Context context, String asset, String dest) throws IOException {
        File file = new File(dest);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
