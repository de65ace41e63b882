package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.Button;

import com.quamedex.recorder.view.activity.DebugActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.StandinServer;

/**
 * The debug screen, as developer options opens it, in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @BeforeClass
    public static void servers() {
        // Runs once before any test of the class.
        StandinServer.start();
    }

    @Test
    public void logToggleCreatesAndDeletesTheDaysLogFile() {
        // Built only for what its constructor sets up; the instance is not kept.
        new AppHost();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class)).setup().get();
        // The name is "log", then the current date as yyyy-MM-dd, then ".txt", which is the same
        // day's file the toggle is expected to write.
        File log = new File(App.LOG_PATH, "log" + DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()) + ".txt");
        Button toggle = debug.findViewById(R.id.logToggle);
        // Precondition: no such file may exist yet, so a file left from an earlier run on the same
        // day fails here.
        assertFalse(log.exists());

        toggle.performClick();
        assertTrue(log.exists());
        assertEquals("当前日志:开", toggle.getText().toString());

        // The second click reverses the first: the file is gone and the label is back to its other
        // text.
        toggle.performClick();
        assertFalse(log.exists());
        assertEquals("当前日志:关", toggle.getText().toString());
    }
}
