/*
 * Seeds a temporary card with two locked recordings, starts ForegroundService through AppHost, and
 * sends three JSON commands through CommandClient, each answered on the reply broadcast. Option 10
 * takes a photo, and its reply names a non-empty file. Option 15 with videoType 2 lists the locked
 * folder's files in order.
 */
package com.quamedex.recorder.aidlprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The command broadcast: another app's JSON command reaches the camera through the camera
 * service's receiver, External and the protocol, and the reply comes back as a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandBroadcastTest {

    /**
     * A new folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Test
    public void photoAndLockedFilesAreAnsweredOnTheReplyBroadcast() throws Exception {
        // Set before the service starts, so the camera uses this folder as its card.
        System.setProperty("recorder.camera.dir", card.getRoot().getPath());
        File lock = card.newFolder("lock");
        // One file per channel, ch0 and ch1; the list checked below expects them in that order.
        new File(lock, "ch0_20250106120000_20250106120100.mp4").createNewFile();
        new File(lock, "ch1_20250106120000_20250106120100.mp4").createNewFile();
        // Granted before the service starts, so it starts with the permissions the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainPresenter.PERMISSIONS);
        // Requesting the service creates it, and with it the receiver the commands go to; the
        // instance itself is not used.
        new AppHost().service(ForegroundService.class);
        CommandClient client = new CommandClient();

        JSONObject photo = client.call("{\"option\":10,\"requestType\":2}");
        assertEquals(10, photo.getInt("option"));
        assertTrue(photo.getBoolean("success"));
        // A length above zero shows the photo was actually written, not just named.
        assertTrue(new File(photo.getString("filePath")).length() > 0);

        JSONObject locked = client.call("{\"option\":15,\"requestType\":2,\"videoType\":2}");
        assertEquals(15, locked.getInt("option"));
        assertTrue(locked.getBoolean("success"));
        JSONArray files = locked.getJSONArray("fileList");
        // Exactly the two seeded files, nothing more.
        assertEquals(2, files.length());
        assertEquals("ch0_20250106120000_20250106120100.mp4", files.getString(0));
        assertEquals("ch1_20250106120000_20250106120100.mp4", files.getString(1));

        // A list of a kind the camera does not keep is refused, not answered with the last list.
        JSONObject unknown = client.call("{\"option\":15,\"requestType\":2,\"videoType\":7}");
        // The reply still carries the option it answers, even when refused.
        assertEquals(15, unknown.getInt("option"));
        assertFalse(unknown.getBoolean("success"));
        assertFalse(unknown.has("fileList"));
    }
}
