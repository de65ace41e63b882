package com.quamedex.recorder.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quamedex.recorder.App;
import com.quamedex.recorder.R;
import com.quamedex.recorder.retrofit.ApiFactory;
import com.quamedex.recorder.view.activity.FileListTest;
import com.quamedex.recorder.view.activity.PlaybackActivityNew;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.manager.VideoDownloadManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.mellator.recorder_sdk.RecorderManager;
import standin.server.StandinServer;

/**
 * Cloud upload: a logged-in user's recording goes from the camera to the drive in 5 MiB parts,
 * merged there; a photo goes whole, and so does a photo a client asks for remotely.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UploadJobTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
        StandinServer.reset();
    }

    @Test
    public void recordingIsSplitUploadedAndMergedAndAPhotoGoesWhole() throws Exception {
        DriveHost drive = new DriveHost();
        String uid = drive.login("driver-10");

        String name = "ch0_20240101120000_20240101120300.mp4";
        byte[] video = DriveHost.put(card.getRoot(), "video", name, 12 * 1024 * 1024 + 1000);
        // The file list is open under the player, which queues the recording; its row shows the
        // upload's state and progress as the broadcasts come.
        Activity files = Robolectric.buildActivity(PlaybackActivityNew.class).setup().get();
        FileListTest.shown(files, 1);
        drive.upload(name, 0);
        List<String> states = new ArrayList<>();
        DriveHost.await(() -> {
            TextView state = FileListTest.row(files, name).findViewById(R.id.tv_type_and_progress);
            if (state.getVisibility() == View.VISIBLE) {
                states.add(state.getText().toString());
            }
            return drive.uploads.getSuccessFileList().contains(name) && drive.heard.contains("update_success");
        }, "recording uploaded");
        assertTrue(states.toString(), states.stream().anyMatch(s -> s.matches("上传中 \\d+%")));
        assertArrayEquals(video, DriveHost.held(uid, "unlock", name));
        assertTrue(drive.uploads.getLoadUpFileBeanList().isEmpty());
        List<String> listed = new CopyOnWriteArrayList<>();
        ApiFactory.INSTANCE.getLoadUpfile("unlock", result -> listed.addAll(result.getData()));
        DriveHost.await(() -> !listed.isEmpty(), "uploaded names");
        assertEquals(Collections.singletonList(name), listed);

        // A photo, downloaded into App.JPG_PATH as the file list does to show it.
        String photo = "ch0_20240101121000_20240101121000.jpg";
        byte[] jpeg = DriveHost.put(card.getRoot(), "photo", photo, 40_000);
        AtomicReference<String> local = new AtomicReference<>();
        VideoDownloadManager.getInstance().setDownloadDir(App.JPG_PATH);
        VideoDownloadManager.getInstance().downloadFileThread(photo, 3, new IProgressBack() {
            @Override
            public void onSuccess(String path) {
                local.set(path);
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFail(int errCode, String msg) {
                local.set(msg);
            }
        });
        DriveHost.await(() -> local.get() != null, "photo download");
        drive.upload(photo, 3);
        DriveHost.await(() -> drive.uploads.getSuccessFileList().contains(photo), "photo uploaded");
        assertArrayEquals(jpeg, DriveHost.held(uid, "image", photo));
        assertTrue(drive.uploads.getFailFileList().isEmpty());
        assertTrue(drive.heard.toString(), !drive.heard.contains("update_fail"));

        // A photo a client asks for remotely: the camera service takes it and sends it to the
        // drive over https.
        RecorderManager.getInstance().setRemote(true);
        File live = new File(StandinServer.driveDir(uid), "livePhoto1");
        // The service reads the camera's photo list a second after the shot: time runs on.
        DriveHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return live.list() != null && live.list().length == 1;
        }, "remote photo uploaded");
    }
}
