/*
 * Stand-in for the recorder camera's firmware push (com.fvsm.camera.manager.DevUpgradeManager): the
 * file is copied onto the camera's card (upgrade/), checked (244: arrived whole), and startUpgrade
 * installs it, which restarts the camera: it closes and opens again a second later, and the
 * UvcCamera listeners hear of the new init.
 */
package com.fvsm.camera.manager;

import com.fvsm.camera.iface.IProgressBack;
import com.huiying.cameramjpeg.UvcCamera;

import java.io.File;
import java.io.IOException;

public class DevUpgradeManager {
    private static final DevUpgradeManager INSTANCE = new DevUpgradeManager();

    private volatile File sent;

    public static DevUpgradeManager getInstance() {
        return INSTANCE;
    }

    public void sendFileToDevThread(String path, IProgressBack back) {
        new Thread(() -> {
            File src = new File(path);
            if (!UvcCamera.getInstance().isInit() || !src.isFile()) {
                back.onFail(-1, "cannot send " + path);
                return;
            }
            File dest = new File(new File(CmdManager.root(), "upgrade"), src.getName());
            try {
                CmdManager.copy(src, dest, back::onProgress);
                sent = dest;
                back.onSuccess(dest.getPath());
            } catch (IOException e) {
                back.onFail(-2, String.valueOf(e.getMessage()));
            }
        }, "send-firmware").start();
    }

    public int checkUpgradeFile() {
        File file = sent;
        return file != null && file.length() > 0 ? 244 : -1;
    }

    public boolean startUpgrade() {
        File file = sent;
        if (checkUpgradeFile() != 244 || !UvcCamera.getInstance().isInit()) {
            return false;
        }
        sent = null;
        file.delete();
        UvcCamera.getInstance().close();
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            UvcCamera.getInstance().open();
        }, "firmware-restart").start();
        return true;
    }
}
