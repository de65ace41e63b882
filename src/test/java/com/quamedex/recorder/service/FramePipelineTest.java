package com.quamedex.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.mellator.recorder_sdk.RecorderManager;

/**
 * The frame size rule of the camera service: only 960x540 YV12 frames (777,600 bytes) go on; any
 * other frame is dropped and the camera is asked for 960x540 again.
 */
@RunWith(RobolectricTestRunner.class)
public class FramePipelineTest {

    @Test
    public void wrongSizeIsDroppedAndTheCameraAskedFor960x540() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();
        host.service(ForegroundService.class);
        UvcCamera camera = UvcCamera.getInstance();

        // The camera sends each frame to the service first, then to the second callback: what the
        // second callback sees is the frame's size and whether the service served the pending
        // file-list request with it.
        camera.close();
        // Lets a frame already on its way finish first.
        Thread.sleep(300);
        camera.setLibVal(2, 640, 360);
        RecorderManager.getInstance().setUploadStatus(true);
        List<String> seen = new CopyOnWriteArrayList<>();
        camera.setFrameCallback(frame -> seen.add(frame.length + " " + RecorderManager.getInstance().getUploadStatus()));
        camera.open();

        assertTrue(AppHost.await(() -> seen.size() >= 2));
        assertEquals("345600 true", seen.get(0));
        assertEquals("777600 false", seen.get(1));
    }
}
