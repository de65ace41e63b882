package com.quamedex.recorder.view.activity;

import static com.quamedex.recorder.view.activity.FileListTest.FRONT_1;
import static com.quamedex.recorder.view.activity.FileListTest.FRONT_2;
import static com.quamedex.recorder.view.activity.FileListTest.LOCKED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.view.h264.CameraPreview;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.Arrays;

import cn.mellator.recorder_sdk.RecorderManager;
import standin.server.StandinServer;

/**
 * Playing a recording from the file list: the player drives the camera's playback and follows its
 * state, and hands the camera's frames back once the main screen is in front again. A closed player
 * follows the camera no more, and a list made again under the player still takes its result.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    /**
     * The window system's part: the player's surface is created.
     */
    public static void createSurface(Activity player) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
                player.findViewById(R.id.id_sv_camera_backplay))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseSeekAndLock() throws Exception {
        FileListTest.seed(card.getRoot());
        AppHost host = new AppHost();
        ActivityController<? extends Activity> main = host.openMain();
        Activity files = FileListTest.openFileList(host, main);
        FileListTest.shown(files, 2);

        // A tapped recording opens the player with its name, type and length (2 minutes).
        FileListTest.tap(files, FRONT_2);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(FRONT_2, play.getStringExtra("FILE_NAME"));
        assertEquals(0, play.getIntExtra("FILE_TYPE", -1));
        assertEquals(120, play.getIntExtra("DURATION", -1));
        ActivityController<VideoPlayActivity> playing = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        Activity player = playing.get();
        assertEquals(FRONT_2, text(player, R.id.id_tv_sample_title));

        // Once its surface is there the player asks the camera to play; the camera streams the
        // recording into the preview and the position moves on.
        CameraStateBean state = CmdManager.getInstance().getCurrentState();
        createSurface(player);
        CameraPreview preview = player.findViewById(R.id.id_sv_camera_backplay);
        assertTrue(AppHost.await(() -> state.getBackState() == 1 && preview.isReady));
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertTrue(AppHost.await(() -> seekBar.getProgress() >= 1));
        assertEquals(120, seekBar.getMax());
        assertEquals("02:00", text(player, R.id.tv_total_time));
        assertEquals(R.mipmap.synmoon_play_btn_pause, image(player, R.id.iv_play));

        // Dragging the seek bar moves the camera's position.
        seekBar.setProgress(60);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(AppHost.await(() -> state.getBackDuration() >= 60 && text(player, R.id.tv_current_time).startsWith("01:0")));

        // Pause stops the camera where it is; play goes on from there.
        player.findViewById(R.id.iv_play).performClick();
        assertTrue(AppHost.await(() -> state.getBackState() == 0 && image(player, R.id.iv_play) == R.mipmap.synmoon_play_btn_play));
        int paused = state.getBackDuration();
        assertTrue(paused >= 60);
        player.findViewById(R.id.iv_play).performClick();
        assertTrue(AppHost.await(() -> state.getBackState() == 1 && state.getBackDuration() >= paused));

        // Lock (firmware 2.4 here) locks the recording on the camera; back tells the list, which
        // moves it from the front recordings to the locked ones.
        player.findViewById(R.id.lock).performClick();
        assertTrue(new File(card.getRoot(), "lock/" + FRONT_2).isFile());
        player.findViewById(R.id.id_ll_sample_back).performClick();
        assertTrue(player.isFinishing());
        assertTrue(AppHost.await(() -> state.getBackState() == 0));
        shadowOf(files).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        playing.pause().stop().destroy();
        assertEquals(Arrays.asList("# 2024-04-30 10:00", FRONT_1), FileListTest.shown(files, 1));
        files.findViewById(R.id.id_rl_layout_lock).performClick();
        assertEquals(Arrays.asList("# 2024-05-01 10:00", FRONT_2, "# 2024-04-30 20:00", LOCKED), FileListTest.shown(files, 2));

        // Back on the main screen, the camera's frames go through the service's pipeline again: a
        // client's request is served from the next frame.
        files.finish();
        main.resume();
        RecorderManager.getInstance().setUploadStatus(true);
        assertTrue(AppHost.await(() -> !RecorderManager.getInstance().getUploadStatus()));

        // The other recording plays; the closed player no longer follows the camera. The system
        // makes the list again while the player is in front, and the list still takes the
        // player's lock.
        main.get().findViewById(R.id.btn_files).performClick();
        main.pause();
        ActivityController<? extends Activity> list = host.follow(main.get());
        FileListTest.shown(list.get(), 1);
        FileListTest.tap(list.get(), FRONT_1);
        Intent replay = shadowOf(list.get()).getNextStartedActivity();
        ActivityController<VideoPlayActivity> replaying = Robolectric.buildActivity(VideoPlayActivity.class, replay).setup();
        Activity next = replaying.get();
        createSurface(next);
        assertTrue(AppHost.await(() -> state.getBackState() == 1 && image(next, R.id.iv_play) == R.mipmap.synmoon_play_btn_pause));
        assertEquals(R.mipmap.synmoon_play_btn_play, image(player, R.id.iv_play));
        list.recreate();
        assertEquals(Arrays.asList("# 2024-04-30 10:00", FRONT_1), FileListTest.shown(list.get(), 1));
        next.findViewById(R.id.lock).performClick();
        assertTrue(new File(card.getRoot(), "lock/" + FRONT_1).isFile());
        next.findViewById(R.id.id_ll_sample_back).performClick();
        assertTrue(AppHost.await(() -> state.getBackState() == 0));
        shadowOf(list.get()).receiveResult(replay, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        replaying.pause().stop().destroy();
        assertEquals(Arrays.asList(), FileListTest.shown(list.get(), 0));
    }
}
