/*
 * Stand-in for the USB dash camera driver (com.huiying.cameramjpeg.UvcCamera). There is no camera
 * here: open() (USBUtil.init, or the restart after a firmware upgrade) marks it initialised and
 * previewing, reports "Success" in fd_error/cmd_fd_error, tells the ICoreClientCallback listeners,
 * and sends generated 960x540 YV12 frames (777,600 bytes, moving grey bands) to both frame
 * callbacks on a thread, ten a second; while the camera plays a recording (CmdManager.playVideo) it
 * sends the recording's stream to the ADAS frame callback instead (sendPlayback) and the live
 * frames to nobody. Snapshots are JPEGs of the latest frame. The GL preview
 * calls do nothing and report success. The camera's card is the folder the system property
 * recorder.camera.dir names (default: recorder-camera under java.io.tmpdir).
 */
package com.huiying.cameramjpeg;

import android.graphics.Bitmap;
import android.util.Log;

import com.fvsm.camera.iface.ICoreClientCallback;
import com.fvsm.camera.manager.CmdManager;
import com.serenegiant.usb.IEventCallback;
import com.serenegiant.usb.IFrameCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UvcCamera {
    public static final String DIR_PROPERTY = "recorder.camera.dir";
    private static final String TAG = "UvcCamera";
    private static final UvcCamera INSTANCE = new UvcCamera();

    public String fd_error = "No device";
    public String cmd_fd_error = "No device";

    private final List<ICoreClientCallback> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean init;
    private volatile boolean previewing;
    private volatile int width = 960;
    private volatile int height = 540;
    private volatile byte[] lastFrame;
    private volatile IFrameCallback adasFrameCallback;
    private volatile IFrameCallback frameCallback;
    private volatile Thread frameThread;

    public static UvcCamera getInstance() {
        return INSTANCE;
    }

    /** The camera's card: the folder recorder.camera.dir names. */
    public String getDevpath() {
        return System.getProperty(DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "recorder-camera").getPath());
    }

    /** Plugs the camera in (USBUtil.init, firmware restart). */
    public void open() {
        synchronized (this) {
            if (init) {
                return;
            }
            new File(getDevpath()).mkdirs();
            lastFrame = makeFrame(0);
            fd_error = "Success";
            cmd_fd_error = "Success";
            init = true;
            previewing = true;
            frameThread = new Thread(this::sendFrames, "UvcCamera-frames");
            frameThread.setDaemon(true);
            frameThread.start();
        }
        for (ICoreClientCallback l : listeners) {
            l.onInit(true, 0, fd_error);
            l.OnInitPreview(true, 0, fd_error);
        }
    }

    /** Unplugs the camera (firmware restart). */
    public synchronized void close() {
        init = false;
        previewing = false;
        fd_error = "No device";
        cmd_fd_error = "No device";
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    /** There is one board model here; the flag changes nothing. */
    public void setPx3Model(boolean px3Model) {
    }

    /** The stand-in raises no USB events. */
    public void setOnEventListener(IEventCallback callback) {
    }

    public void addListener(ICoreClientCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ICoreClientCallback listener) {
        listeners.remove(listener);
    }

    public boolean isInit() {
        return init;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** Sets the size of the frames sent from now on; mode 2 is YV12, the only output here. */
    public void setLibVal(int mode, int w, int h) {
        width = w;
        height = h;
    }

    public void setAdasFrameCallback(IFrameCallback callback) {
        adasFrameCallback = callback;
    }

    public void setFrameCallback(IFrameCallback callback) {
        frameCallback = callback;
    }

    public boolean takeSnapshot(String path) {
        byte[] frame = lastFrame;
        int w = width;
        int h = height;
        if (!previewing || path == null || frame == null || frame.length != w * h * 3 / 2) {
            return false;
        }
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int y = frame[i] & 0xFF;
            argb[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "snapshot " + path, e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public void initGles(int w, int h) {
    }

    public void changeESLayout(int w, int h) {
    }

    /** 0: drawn. */
    public int drawESFrame() {
        return 0;
    }

    private byte[] makeFrame(int n) {
        int w = width;
        int h = height;
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) ((x + y) / 4 + n * 4);
            }
        }
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }

    private void sendFrames() {
        for (int n = 1; previewing && frameThread == Thread.currentThread(); n++) {
            byte[] frame = makeFrame(n);
            lastFrame = frame;
            if (CmdManager.getInstance().getCurrentState().getBackState() != 1) {
                deliver(adasFrameCallback, frame);
                deliver(frameCallback, frame);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of the recording the camera plays, to the ADAS frame callback. */
    public void sendPlayback(byte[] frame) {
        deliver(adasFrameCallback, frame);
    }

    private static void deliver(IFrameCallback callback, byte[] frame) {
        if (callback == null) {
            return;
        }
        try {
            callback.onFrame(frame);
        } catch (RuntimeException e) {
            Log.e(TAG, "frame callback", e);
        }
    }
}
