package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.Utils;
import com.quamedex.recorder.view.activity.FileListTest;
import com.quamedex.recorder.view.activity.VideoPlayTest;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.mellator.recorder_sdk.RecorderManager;
import standin.server.StandinServer;

/**
 * The start, as the launcher does it: the launcher intent opens GuideActivity, which starts the
 * camera service and hands over to the main screen; the stand-in camera previews and its frames
 * go through the service's frame pipeline; then the file list and the player. Prints what each
 * screen shows and saves it under target/screens/. Run alone with: mvn -B test -Dtest=LaunchRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class LaunchRun {
    // A card of its own: the recordings each run leaves would otherwise push the files it puts
    // there out of the file list's view on the next run.
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    @Test
    public void launcherShowsTheMainScreenWithTheCameraRunning() throws Exception {
        // The user has allowed what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();

        ActivityController<? extends Activity> guide = host.launch();
        System.out.println("Screen " + guide.get().getClass().getSimpleName() + ": finished " + guide.get().isFinishing());
        assertTrue(guide.get().isFinishing());

        host.runStartedServices();
        ForegroundService service = host.service(ForegroundService.class);
        ActivityController<? extends Activity> main = host.follow(guide.get());
        assertEquals(MainActivity.class, main.get().getClass());

        // A client's request for the file lists is served from the next frame that goes through
        // the pipeline.
        RecorderManager.getInstance().setUploadStatus(true);
        boolean frames = AppHost.await(() -> !RecorderManager.getInstance().getUploadStatus());
        System.out.println("Camera: initialised " + UvcCamera.getInstance().isInit() + ", previewing "
                + UvcCamera.getInstance().isPreviewing() + ", frames reach the pipeline " + frames
                + " (service " + service.getClass().getSimpleName() + ")");
        assertTrue(UvcCamera.getInstance().isPreviewing());
        assertTrue(frames);
        // The main screen starts recording and shows it.
        assertTrue(AppHost.await(() -> main.get().findViewById(R.id.id_record_icon).getVisibility() == View.VISIBLE));

        show(main.get(), "main");

        // The activation dialog over the main screen, after its first look at the camera: the
        // licence server refuses every request, so it stays and offers "get licence".
        DialogFragment activation = (DialogFragment) main.get().getFragmentManager().findFragmentByTag("DvrIsActivationDialog");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activation.getDialog().findViewById(R.id.btn_getlicence).isEnabled());
        show("DvrIsActivationDialog", activation.getDialog().getWindow(), "activation");

        // Closed unactivated, it closes the main screen. With the recorder activated for its
        // firmware (set here, in test code), the next start's dialog closes itself after its first
        // look at the camera and leaves the main screen to the user.
        activation.getDialog().findViewById(R.id.close_img).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        PreferencesUtils.putString(main.get(), "ActivationDVRVersionName", Utils.getDVRVersionName());
        ActivityController<? extends Activity> again = host.follow(host.launch().get());
        DialogFragment closed = (DialogFragment) again.get().getFragmentManager().findFragmentByTag("DvrIsActivationDialog");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppHost.await(() -> !closed.isAdded()));

        showFilesAndPlayer(host, again);

        // The settings grid, opened from the main screen.
        again.get().findViewById(R.id.btn_settings).performClick();
        show(host.follow(again.get()).get(), "settings");
    }

    /**
     * The file list over a few files on the camera's card, then the player on one recording, and
     * back to the main screen. The files are taken off the card again afterwards.
     */
    private static void showFilesAndPlayer(AppHost host, ActivityController<? extends Activity> main) throws Exception {
        File card = new File(UvcCamera.getInstance().getDevpath());
        FileListTest.seed(card);
        try {
            Activity files = FileListTest.openFileList(host, main);
            FileListTest.shown(files, 2);
            show(files, "files");

            FileListTest.tap(files, FileListTest.FRONT_2);
            Activity player = host.follow(files).get();
            VideoPlayTest.createSurface(player);
            assertTrue(AppHost.await(() -> ((SeekBar) player.findViewById(R.id.seekBar)).getProgress() >= 2));
            // A tap shows the controls. They fade in as frames are drawn, and the host draws none,
            // so their fade-in is ended here once they are laid out.
            player.findViewById(R.id.id_sv_camera_backplay).performClick();
            assertTrue(AppHost.await(() -> player.findViewById(R.id.id_ll_bottom_menu).getWidth() > 0));
            for (int id : new int[]{R.id.iv_play, R.id.id_rl_play_title, R.id.id_ll_bottom_menu}) {
                player.findViewById(id).clearAnimation();
            }
            show(player, "player");
            player.findViewById(R.id.id_ll_sample_back).performClick();
            assertTrue(AppHost.await(() -> CmdManager.getInstance().getCurrentState().getBackState() == 0));
            files.finish();
            main.resume();
        } finally {
            FileListTest.unseed(card);
        }
    }

    /**
     * Prints the visible views of the activity's window and saves it as target/screens/name.png.
     */
    static void show(Activity activity, String name) throws Exception {
        show(activity.getClass().getSimpleName(), activity.getWindow(), name);
    }

    static void show(String screen, Window window, String name) throws Exception {
        View decor = window.getDecorView();
        System.out.println("Screen " + screen + ":");
        print(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String what = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            what = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            what = "[" + view.getContentDescription() + "]";
        }
        if (id != null || what != null) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " " + id)
                    + (what == null ? "" : " " + what));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
