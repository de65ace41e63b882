package com.quamedex.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.adas.bean.DrawInfo;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ADAS runs only under a licence the engine accepted; the stand-in engine refuses every key, so
 * with ADAS switched on and a client bound, the camera's frames still get no ADAS processing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdasLicenceTest {

    @Test
    public void refusedLicenceKeepsFramesFromAdas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        SharedPreferencesUtil.setAdasToggle(app, true);
        AppHost host = new AppHost();
        host.runStartedServices();
        // Bound, as the floating view binds it: frames go to the ADAS model.
        ForegroundService service = host.service(ForegroundService.class);
        List<DrawInfo> drawn = new CopyOnWriteArrayList<>();
        service.getDrawInfoListenerSubjectImpl().addIDrawInfoObserver(drawn::add);

        // The camera came up and the engine was asked for this camera's licence.
        assertTrue(AppHost.await(() -> CmdManager.getInstance().getDVRUid().equals(ForegroundService.IMEI)));
        service.setAdasEnable(true);
        AtomicInteger frames = new AtomicInteger();
        UvcCamera.getInstance().setFrameCallback(frame -> frames.incrementAndGet());
        assertTrue(AppHost.await(() -> frames.get() >= 5));

        assertFalse(service.getAdasInit());
        assertFalse(service.getAdasState());
        assertNull(service.getAdasInterfaceImp());
        assertEquals(0, drawn.size());
    }
}
