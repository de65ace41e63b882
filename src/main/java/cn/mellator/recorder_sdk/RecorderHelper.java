/*
 * Writes raw frame bytes to files. getPath builds a file path for each timestamp under the app's
 * external cache, and saveFrame writes one in every five frames it receives to its path on a
 * background thread.
 */
package cn.mellator.recorder_sdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecorderHelper {//保存帧数据

    /**
     * A single worker thread, so writes run one at a time in the order they were submitted.
     */
    private static ExecutorService single = Executors.newSingleThreadExecutor();
    private static int count = 0;

    public static void saveFrame(final byte[] yuv, final String frameName) {
        // The counter is checked before it increments, so calls 1, 6 and 11 (count 0, 5, 10) are
        // saved and the four calls between each pair return at once.
        if (count++ % 5 != 0) {
            return;
        }
        // Copied so the caller can reuse or overwrite its buffer before the queued write runs.
        final byte[] clone = yuv.clone();
        Runnable runnable = new Runnable() {//将帧数据byte[]写入文件
            @Override
            public void run() {
                File file = new File(frameName);
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    if (!file.exists()) {//检测传入路径"frameName"的文件是否存在，如果不存在就创建该文件
                        file.createNewFile();
                    }
                    // FileOutputStream truncates an existing file, so writing the same frameName
                    // again keeps only the latest frame.
                    fileOutputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                    bufferedOutputStream.write(clone);
                    bufferedOutputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("RecorderHelper", "保存成功:" + frameName);
            }
        };
        single.submit(runnable);
    }

    public static String getPath(Context context, long timestamp) {
        File file = context.getExternalCacheDir();
        file = new File(file, "frame");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Path is <external cache>/frame/<timestamp>; two calls with the same timestamp give the
        // same file, which saveFrame then overwrites.
        return new File(file, timestamp + "").getAbsolutePath();
    }
}
