package com.quamedex.recorder.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.recorder.App;
import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.huiying.cameramjpeg.UvcCamera;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandinServer;

/**
 * The file list, opened from the main screen of a started app over the stand-in camera's card.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    public static final String FRONT_1 = "ch0_20240430101000_20240430101100.mp4";
    public static final String FRONT_2 = "ch0_20240501103000_20240501103200.mp4";
    public static final String REAR = "ch1_20240502080000_20240502080300.mp4";
    public static final String LOCKED = "ch0_20240430200000_20240430200100.mp4";
    public static final String PHOTO_1 = "ch0_20240501101500_20240501101500.jpg";
    public static final String PHOTO_2 = "ch1_20240501101500_20240501101500.jpg";

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    /**
     * Puts three recordings (two front, one rear), a locked one and two photos (JPEGs) on the card. A
     * recording holds a short H.264 stream: SPS, PPS, then slices.
     */
    public static void seed(File root) throws IOException {
        for (String name : new String[]{FRONT_1, FRONT_2, REAR}) {
            write(new File(root, "video/" + name), recording());
        }
        write(new File(root, "lock/" + LOCKED), recording());
        for (String name : new String[]{PHOTO_1, PHOTO_2}) {
            new File(root, "photo").mkdirs();
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "photo/" + name));
        }
    }

    /**
     * Takes the files seed put there off the card.
     */
    public static void unseed(File root) {
        for (String name : new String[]{"video/" + FRONT_1, "video/" + FRONT_2, "video/" + REAR,
                "lock/" + FRONT_2, "lock/" + LOCKED, "photo/" + PHOTO_1, "photo/" + PHOTO_2}) {
            new File(root, name).delete();
        }
    }

    private static byte[] recording() {
        byte[] stream = new byte[9 * 64];
        for (int i = 0; i < 64; i++) {
            byte[] unit = {0, 0, 0, 1, (byte) (i == 0 ? 0x67 : i == 1 ? 0x68 : 0x65), 1, 2, 3, (byte) i};
            System.arraycopy(unit, 0, stream, i * 9, 9);
        }
        return stream;
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Opens the file list from the main screen, which goes to the background.
     */
    public static Activity openFileList(AppHost host, ActivityController<? extends Activity> main) throws Exception {
        main.get().findViewById(R.id.btn_files).performClick();
        main.pause();
        return host.follow(main.get()).get();
    }

    /**
     * What the shown list holds once it has loaded `count` files, in order: each header as
     * "# text", each file as its name.
     */
    public static List<String> shown(Activity files, int count) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        AppHost.await(() -> {
            // The tab's fragment, and with it the grid, changes as the main looper runs.
            StickyGridHeadersGridView grid = files.findViewById(R.id.id_Headrs_GridView);
            shown.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View header = grid.getHeaderAt(i);
                TextView name = grid.getChildAt(i).findViewById(R.id.id_list_header_item_tv_Name);
                if (header != null) {
                    shown.add("# " + ((TextView) header.findViewById(R.id.header)).getText());
                } else if (name != null) {
                    shown.add(name.getText().toString());
                }
            }
            return shown.stream().filter(s -> !s.startsWith("#")).count() == count;
        });
        return shown;
    }

    /**
     * The row of a file, as the grid shows it.
     */
    public static View row(Activity files, String name) {
        GridView grid = files.findViewById(R.id.id_Headrs_GridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView text = child.findViewById(R.id.id_list_header_item_tv_Name);
            if (text != null && name.contentEquals(text.getText())) {
                return child;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Taps the row of a file.
     */
    public static void tap(Activity files, String name) {
        GridView grid = files.findViewById(R.id.id_Headrs_GridView);
        View row = row(files, name);
        grid.performItemClick(row, grid.getPositionForView(row), 0);
    }

    @Test
    public void tabsListTheCardDeleteRemovesAndPhotosOpen() throws Exception {
        seed(card.getRoot());
        AppHost host = new AppHost();
        Activity files = openFileList(host, host.openMain());
        assertEquals(PlaybackActivityNew.class, files.getClass());

        // Each tab lists its files from the camera, newest first, grouped under a header with
        // their date (and hour).
        assertEquals(Arrays.asList("# 2024-05-01 10:00", FRONT_2, "# 2024-04-30 10:00", FRONT_1), shown(files, 2));
        files.findViewById(R.id.id_rl_layout_video_after).performClick();
        assertEquals(Arrays.asList("# 2024-05-02 08:00", REAR), shown(files, 1));
        files.findViewById(R.id.id_rl_layout_lock).performClick();
        assertEquals(Arrays.asList("# 2024-04-30 20:00", LOCKED), shown(files, 1));
        files.findViewById(R.id.id_rl_layout_pictrue).performClick();
        assertEquals(Arrays.asList("# 2024-05-01 10:00", PHOTO_1, PHOTO_2), shown(files, 2));

        // A long press offers to delete the file; OK deletes it on the camera and from the list.
        files.findViewById(R.id.id_rl_layout_video).performClick();
        shown(files, 2);
        StickyGridHeadersGridView grid = files.findViewById(R.id.id_Headrs_GridView);
        View row = row(files, FRONT_1);
        grid.getOnItemLongClickListener().onItemLongClick(grid, row, grid.getPositionForView(row), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("# 2024-05-01 10:00", FRONT_2), shown(files, 1));
        assertFalse(new File(card.getRoot(), "video/" + FRONT_1).exists());

        // A tapped photo is downloaded into the app's photo folder and shown from there.
        files.findViewById(R.id.id_rl_layout_pictrue).performClick();
        shown(files, 2);
        tap(files, PHOTO_2);
        assertTrue(AppHost.await(() -> shadowOf(files).peekNextStartedActivity() != null));
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(App.JPG_PATH + PHOTO_2, open.getStringExtra("current_photo"));
        assertTrue(new File(App.JPG_PATH, PHOTO_2).isFile());
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        assertEquals(PHOTO_2, ((TextView) photo.findViewById(R.id.id_tv_sample_title)).getText().toString());
        assertNotNull(((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable());
    }
}
