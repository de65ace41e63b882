/*
 * Binds a client to AshService through its AIDL interface, after ForegroundService is started so a
 * camera is running, and registers one callback that records frame notices, device-state snapshots
 * and JSON replies. The test then drives three steps in order: init, a record command, and a
 * re-init at a size the frames do not fit. Each step is checked through those lists, waiting with
 * AppHost.await wherever the callback arrives from another thread.
 */
package com.quamedex.recorder.aidlprotocol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;
import com.fvsm.camera.IAidlDataCallback;
import com.fvsm.camera.ISocolYuvAidlInterface;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client app bound to AshService: it hears the device state, sends a JSON command and hears
 * the reply, and gets the camera's frames through the shared memory.
 */
@RunWith(RobolectricTestRunner.class)
public class AshServiceTest {

    @Test
    public void clientGetsStateRepliesAndFrames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();
        host.service(ForegroundService.class);
        // Copy-on-write lists, because binder callbacks may add entries on other threads while the
        // test thread reads them.
        List<String> frames = new CopyOnWriteArrayList<>();
        List<byte[]> states = new CopyOnWriteArrayList<>();
        List<String> replies = new CopyOnWriteArrayList<>();
        IAidlDataCallback callback = new IAidlDataCallback.Stub() {
            @Override
            public void callback(int offset, int length, int yuvType, int width, int height) {
                frames.add(offset + " " + length + " " + yuvType + " " + width + "x" + height);
            }

            @Override
            public void receiveDevState(byte[] state, String fdError, String cmdFdError, boolean isInit, boolean isPreviewing, String data) {
                // Copied, so that if the sender later reuses the same array, a stored snapshot
                // does not change.
                states.add(state.clone());
            }

            @Override
            public void replyOption(String json) {
                replies.add(json);
            }
        };

        ISocolYuvAidlInterface yuv = ISocolYuvAidlInterface.Stub.asInterface(host.bind("com.quamedex.recorder.aidlprotocol.service.AshService"));
        yuv.setCallback(callback);
        yuv.init(960, 540, 10);
        // Checked right after init without waiting, so init must deliver exactly one state before
        // it returns.
        assertEquals(1, states.size());
        assertTrue(AppHost.await(() -> !frames.isEmpty()));
        // 777600 is 960×540×3/2, that is 518400 pixels at one and a half bytes each; offset 0 puts
        // the frame at the start of the shared memory.
        assertEquals("0 777600 1 960x540", frames.get(0));
        assertEquals(777600, yuv.getParcelFileLength());

        assertFalse(CmdManager.getInstance().getCurrentState().isCam_rec_state());
        // The command is answered before requestOption returns, so the reply count is checked
        // without waiting.
        yuv.requestOption("{\"option\":1,\"requestType\":1}");
        assertEquals(1, replies.size());
        JSONObject reply = new JSONObject(replies.get(0));
        assertEquals(1, reply.getInt("option"));
        assertTrue(reply.getBoolean("success"));
        assertTrue(CmdManager.getInstance().getCurrentState().isCam_rec_state());
        // The camera service tells the client of the change.
        assertTrue(states.size() > 1);

        // A client that first asks for a smaller size (the camera's frames do not fit it) and then
        // for the camera's own gets the frames at the new size.
        yuv.unInit();
        frames.clear();
        yuv.setCallback(callback);
        yuv.init(640, 360, 10);
        // A direct frame callback on the camera shows that frames keep coming, so an empty frames
        // list means they were held back, not that the camera stopped.
        List<byte[]> passed = new CopyOnWriteArrayList<>();
        UvcCamera.getInstance().setFrameCallback(passed::add);
        assertTrue(AppHost.await(() -> passed.size() >= 2));
        assertTrue(frames.isEmpty());
        // A second init with the camera's own size, without unInit first, is enough to resume
        // frame notices.
        yuv.init(960, 540, 10);
        assertTrue(AppHost.await(() -> !frames.isEmpty()));
        assertEquals("0 777600 1 960x540", frames.get(0));
    }
}
