package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.mellator.recorder_sdk.RecorderManager;
import standin.server.StandinServer;

/**
 * The start, as the launcher does it: the launcher intent opens GuideActivity, which starts the
 * camera service and hands over to the main screen; the stand-in camera previews and its frames
 * go through the service's frame pipeline. Prints what each screen shows and saves it under
 * target/screens/. Run alone with: mvn -B test -Dtest=LaunchRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class LaunchRun {

    @BeforeClass
    public static void servers() {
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
    }

    /**
     * Prints the visible views of the activity's window and saves it as target/screens/name.png.
     */
    static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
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
