/*
 * Checks, under Robolectric, that log calls wired as XLogUtils wires them reach Android's log as
 * ShadowLog records them. Each test first installs Xlog with console output on and hands one
 * MarDFLogImpl to both DFLog classes, then reads back the entries for one tag.
 */
package com.tencent.mars.xlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quamedex.bases.utils.ILog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingTest {

    @Before
    public void wireAsXLogUtilsDoes() {
        // Cleared so that entries from an earlier test don't count toward the per-tag size checks
        // below.
        ShadowLog.clear();
        Log.setLogImp(new Xlog());
        Log.setConsoleLogOpen(true);
        Log.appenderOpen(1, 0, "cache", "logs", "recorder-xlog", 0);
        ILog logImpl = new MarDFLogImpl();
        DFLog.setLogImpl(logImpl);
        // DEBUG is static, so it is set back to true here; the second test turns it off, and later
        // tests would otherwise still see it off.
        com.quamedex.bases.utils.DFLog.DEBUG = true;
        com.quamedex.bases.utils.DFLog.setLogImpl(logImpl);
    }

    @Test
    public void messageReachesAndroidLogWithTagAndFormattedText() {
        // Expects one DEBUG entry with the arguments filled in: %d gives 42 and %s gives front.
        com.quamedex.bases.utils.DFLog.d("Recorder", "speed %d km/h on %s", 42, "front");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Recorder");
        assertEquals(1, logs.size());
        assertEquals(android.util.Log.DEBUG, logs.get(0).type);
        assertEquals("speed 42 km/h on front", logs.get(0).msg);
    }

    @Test
    public void debugOffDropsDebugLinesButKeepsErrors() {
        com.quamedex.bases.utils.DFLog.DEBUG = false;

        // The flag is set on the bases-utils DFLog, but this call goes through the xlog-package
        // one, so the test expects the switch to reach both.
        DFLog.d("Camera", "opened %s", "front");
        DFLog.e("Camera", "open failed: %s", "busy");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Camera");
        assertEquals(1, logs.size());
        assertEquals(android.util.Log.ERROR, logs.get(0).type);
        // startsWith lets the error path add text after the message without failing the test.
        assertTrue(logs.get(0).msg.startsWith("open failed: busy"));
    }
}
