/*
 * Stand-in for the recorder camera SDK's list of supported devices
 * (com.fvsm.camera.manager.DevFileNameManager): the one stand-in camera, whose preview and command
 * paths are both its card folder.
 */
package com.fvsm.camera.manager;

import com.fvsm.camera.bean.DevFileName;
import com.huiying.cameramjpeg.UvcCamera;

import java.util.Collections;
import java.util.List;

public class DevFileNameManager {
    private static final DevFileNameManager INSTANCE = new DevFileNameManager();

    public static DevFileNameManager getInstance() {
        return INSTANCE;
    }

    public List<DevFileName> getDevList() {
        String path = UvcCamera.getInstance().getDevpath();
        return Collections.singletonList(new DevFileName(CmdManager.FIRMWARE, path, path));
    }
}
