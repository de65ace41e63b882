package com.quamedex.recorder.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.mellator.user.AccountManager;

import com.quamedex.recorder.retrofit.RemoteControlService;
import com.quamedex.recorder.retrofit.RetrofitFactory;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.HttpException;
import standin.server.StandinServer;

/**
 * The rules the upload queue and the Retrofit layer rest on: a refused item fails alone and the
 * queue goes on; an expired token is refreshed and the call made again; a request that fails
 * reaches its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
        StandinServer.reset();
    }

    @Test
    public void refusedItemsFailAloneAndAnExpiredTokenIsRefreshed() throws Exception {
        DriveHost drive = new DriveHost();
        File root = card.getRoot();

        // Logged out, the refresh is refused and the drive's 401 comes back with its body.
        try {
            RetrofitFactory.INSTANCE.getRetrofitService(RemoteControlService.class).getCloundDetails().blockingFirst();
            fail("drive info answered without a token");
        } catch (HttpException e) {
            assertEquals(401, e.code());
            assertTrue(e.response().errorBody().string().contains("CD001005"));
            // The drive calls carry the account token, so they go over https.
            assertTrue(e.response().raw().request().url().isHttps());
        }

        String uid = drive.login("driver-11");

        // A drive plan that is not in use (status 3) refuses each item; the next one still runs.
        StandinServer.setDrivePlan(uid, 3, 1024, "2020-01-01");
        String front = "ch0_20240102080000_20240102080100.mp4";
        String rear = "ch1_20240102080000_20240102080100.mp4";
        DriveHost.put(root, "video", front, 1000);
        DriveHost.put(root, "video", rear, 1000);
        drive.upload(front, 0);
        drive.upload(rear, 0);
        DriveHost.await(() -> drive.uploads.getFailFileList().size() == 2, "both refused");
        assertEquals(Arrays.asList(front, rear), drive.uploads.getFailFileList());
        assertNull(DriveHost.held(uid, "unlock", front));

        // An empty recording (nothing to split into parts) fails its item only.
        StandinServer.setDrivePlan(uid, 1, 1024, "");
        String empty = "ch0_20240102090000_20240102090000.mp4";
        String good = "ch0_20240102091000_20240102091100.mp4";
        DriveHost.put(root, "video", empty, 0);
        byte[] goodBytes = DriveHost.put(root, "video", good, 300_000);
        drive.upload(empty, 0);
        drive.upload(good, 0);
        DriveHost.await(() -> drive.uploads.getSuccessFileList().contains(good), "second item uploaded");
        assertEquals(Arrays.asList(front, rear, empty), drive.uploads.getFailFileList());
        assertArrayEquals(goodBytes, DriveHost.held(uid, "unlock", good));
        assertNull(DriveHost.held(uid, "unlock", empty));
        assertTrue(drive.uploads.getLoadUpFileBeanList().isEmpty());

        // An expired token: the drive answers 401 CD001005, the token is refreshed and the call
        // made again with it; the upload goes through.
        String before = AccountManager.get().getCacheToken().getToken();
        StandinServer.expireTokens();
        String locked = "ch0_20240102100000_20240102100100.mp4";
        byte[] lockedBytes = DriveHost.put(root, "lock", locked, 200_000);
        drive.upload(locked, 1);
        DriveHost.await(() -> drive.uploads.getSuccessFileList().contains(locked), "upload after refresh");
        assertNotEquals(before, AccountManager.get().getCacheToken().getToken());
        assertArrayEquals(lockedBytes, DriveHost.held(uid, "lock", locked));

        // The Retrofit service's sharded upload and remote request are sent: the drive keeps the
        // part, and the remote host answers (the stand-in serves no such host: 404).
        RemoteControlService service = RetrofitFactory.INSTANCE.getRetrofitService(RemoteControlService.class);
        byte[] part = "part zero".getBytes(StandardCharsets.UTF_8);
        MultipartBody chunk = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("chunkNumber", "0").addFormDataPart("fileName", "retrofit.mp4")
                .addFormDataPart("business", "unlock").addFormDataPart("uid", uid)
                .addFormDataPart("file", "0_retrofit.mp4", RequestBody.create(MediaType.parse("application/octet-stream"), part))
                .build();
        assertEquals("0", service.shardingUpLoad(chunk).blockingFirst().getCode());
        assertArrayEquals(part, DriveHost.held(uid, ".chunks/unlock/retrofit.mp4", "0"));
        try {
            service.sendRequest(new JSONObject()).blockingFirst();
            fail("remote request answered");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }

        // The session ends on the server (signed out from elsewhere): the drive answers 401 and the
        // refresh is refused, so the cloud details request fails; each item fails and the queue
        // goes on.
        signOutElsewhere(AccountManager.get().getCacheToken().getToken());
        String late = "ch0_20240102110000_20240102110100.mp4";
        String photo = "ch0_20240102111000_20240102111000.jpg";
        DriveHost.put(root, "video", late, 1000);
        drive.upload(late, 0);
        drive.upload(photo, 3);
        DriveHost.await(() -> drive.uploads.getFailFileList().containsAll(Arrays.asList(late, photo)), "both failed");
        assertTrue(drive.uploads.getLoadUpFileBeanList().isEmpty());
        assertNull(DriveHost.held(uid, "unlock", late));
    }

    /** Ends the token's session as the sign-in server's logout does for another client. */
    private static void signOutElsewhere(String token) throws Exception {
        Request logout = new Request.Builder().url("http://recorder.car.example/recorder/api/account/car/loginOut?cid=phone")
                .header("Authorization", token).build();
        try (Response answer = new OkHttpClient().newCall(logout).execute()) {
            assertEquals(200, answer.code());
        }
    }
}
