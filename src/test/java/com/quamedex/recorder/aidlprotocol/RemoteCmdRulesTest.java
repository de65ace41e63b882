package com.quamedex.recorder.aidlprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;
import com.huiying.cameramjpeg.UvcCamera;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of RemoteCmdManager's one-at-a-time queue, through the command broadcast: a command
 * that comes while another runs is refused with the busy reply for itself, every command ends its
 * turn, and commands other than the camera switches (7-9) wait for a ready device.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCmdRulesTest {

    @Test
    public void busyReplyEveryCommandEndsAndTheReadyGate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainPresenter.PERMISSIONS);
        new AppHost().service(ForegroundService.class);
        CommandClient client = new CommandClient();

        // A timed clip holds the queue while it records.
        client.send("{\"option\":17,\"requestType\":2,\"duration\":1500}");
        JSONObject busy = client.call("{\"option\":1,\"requestType\":2}");
        assertEquals(1, busy.getInt("option"));
        assertEquals(66, busy.getInt("errorId"));
        assertFalse(busy.getBoolean("success"));
        JSONObject clip = client.next();
        assertEquals(17, clip.getInt("option"));
        assertTrue(clip.getBoolean("success"));

        JSONObject adas = client.call("{\"option\":19,\"requestType\":2}");
        assertEquals(19, adas.getInt("option"));
        assertEquals("-1", adas.getString("adasState"));
        assertEquals(61, client.call("{\"option\":61,\"requestType\":2}").getInt("option"));
        JSONObject next = client.call("{\"option\":1,\"requestType\":2}");
        assertEquals(1, next.getInt("option"));
        assertTrue(next.getBoolean("success"));

        // Unplugged: a photo is refused by the readiness check, a camera switch still goes to the
        // camera (which answers with its own state).
        UvcCamera.getInstance().close();
        JSONObject photo = client.call("{\"option\":10,\"requestType\":2}");
        assertFalse(photo.getBoolean("success"));
        assertEquals("预览文件未初始化 No device", photo.getString("reason"));
        assertFalse(photo.has("filePath"));
        assertEquals("No device", client.call("{\"option\":9,\"requestType\":2}").getString("reason"));
    }
}
