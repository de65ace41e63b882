/*
 * Stand-in for the recorder camera's file transfer (com.fvsm.camera.manager.VideoDownloadManager):
 * copies a file from the camera's card (see CmdManager) into the download folder on a thread,
 * telling progress in percent. A copy already there of the same size is not fetched again: that
 * is reported as onFail(0, its path). Short clips are recorded from the camera's frames, one JPEG
 * a second, saved on the card as a recording of the front camera, then downloaded.
 */
package com.fvsm.camera.manager;

import android.os.Environment;

import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.iface.ISmallVideoBack;
import com.huiying.cameramjpeg.UvcCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class VideoDownloadManager {
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private volatile String downloadDir =
            new File(Environment.getExternalStorageDirectory(), "DCIM/recorder").getPath() + "/";
    private boolean clipRunning;
    private volatile long clipEnd;

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setDownloadDir(String dir) {
        downloadDir = dir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    /** Type 0 or 4 recordings, 1 locked recordings, 3 photos. */
    public void downloadFileThread(String name, int type, IProgressBack back) {
        new Thread(() -> download(name, type, back), "download").start();
    }

    /** Records durationMs of video; with download the local copy's path is handed over. */
    public void recordSmallVideo(boolean download, long durationMs, ISmallVideoBack back) {
        clip(back, download, durationMs);
    }

    private void download(String name, int type, IProgressBack back) {
        File dir = CmdManager.folder(type);
        File src = dir == null || name == null ? null : new File(dir, name);
        if (!UvcCamera.getInstance().isInit() || src == null || !src.isFile()) {
            back.onFail(-1, "no such file on the camera: " + name);
            return;
        }
        File dest = new File(downloadDir, name);
        if (dest.isFile() && dest.length() == src.length()) {
            back.onFail(0, dest.getPath());
            return;
        }
        try {
            CmdManager.copy(src, dest, back::onProgress);
            back.onSuccess(dest.getPath());
        } catch (IOException e) {
            dest.delete();
            back.onFail(-2, String.valueOf(e.getMessage()));
        }
    }

    void clip(ISmallVideoBack back, boolean download, long durationMs) {
        String refusal = null;
        synchronized (this) {
            if (clipRunning) {
                refusal = "already recording a clip";
            } else if (!UvcCamera.getInstance().isPreviewing()) {
                refusal = "camera not previewing";
            } else {
                clipRunning = true;
            }
        }
        if (refusal != null) {
            back.fail(-1, refusal);
            return;
        }
        long start = System.currentTimeMillis();
        clipEnd = durationMs == Long.MAX_VALUE ? Long.MAX_VALUE : start + durationMs;
        new Thread(() -> record(back, download, start), "small-video").start();
    }

    void endClip() {
        clipEnd = 0;
    }

    private void record(ISmallVideoBack back, boolean download, long start) {
        File part = new File(CmdManager.root(), "clip.part");
        File frame = new File(CmdManager.root(), "clip.jpg");
        try {
            try (OutputStream out = new FileOutputStream(part)) {
                while (true) {
                    if (!UvcCamera.getInstance().takeSnapshot(frame.getPath())) {
                        throw new IOException("camera stopped");
                    }
                    out.write(Files.readAllBytes(frame.toPath()));
                    long left = clipEnd - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    Thread.sleep(Math.min(1000, left));
                }
            }
            String name = "ch0_" + CmdManager.stamp(start) + "_"
                    + CmdManager.stamp(System.currentTimeMillis()) + ".mjpeg";
            File clip = new File(CmdManager.folder(0), name);
            clip.getParentFile().mkdirs();
            if (!part.renameTo(clip)) {
                throw new IOException("cannot save " + clip);
            }
            if (download) {
                File dest = new File(downloadDir, name);
                CmdManager.copy(clip, dest, back::downloadProgress);
                name = dest.getPath();
            }
            back.success(name);
        } catch (IOException | InterruptedException e) {
            back.fail(-2, String.valueOf(e.getMessage()));
        } finally {
            part.delete();
            frame.delete();
            synchronized (this) {
                clipRunning = false;
            }
        }
    }
}
