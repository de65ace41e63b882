/*
 * Robolectric tests of the recorder SDK's AIDL service as a client app uses it. bind() resolves
 * and binds the exported service, and each test registers an Events listener, drives streaming or
 * the recorder manager, then checks what the listener heard and what the manager holds. Listener
 * calls land in a blocking queue that is read with a timeout, and the streaming outcome is read
 * from a StreamingManager log line. Before every test the SDK is initialised and a fake microphone
 * is installed.
 */
package cn.mellator.recorder_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderSdkTest {
    /**
     * A publish address on the local machine; the tests only compare the events and the log
     * summary, not anything a server receives.
     */
    private static final String URL = "rtmp://localhost:1935/live/recorder";
    /**
     * width × height × 3/2 bytes, 518,400 + 259,200 = 777,600, the size of one 960×540 frame in a
     * 4:2:0 layout.
     */
    private static final int FRAME = 960 * 540 * 3 / 2;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    /**
     * Counts reads from the fake microphone, so a test can wait until audio has actually flowed.
     */
    private final AtomicInteger micReads = new AtomicInteger();

    /** What a client's listener hears, one line a call, in order. */
    private static class Events extends RecoderDataListener.Stub {
        /**
         * Filled from binder threads and drained by the test thread, so it must be a thread-safe
         * queue.
         */
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            // Returns null after five seconds, so a missing event fails the next assertEquals
            // instead of hanging the test.
            return heard.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void uploadStartLiveStatus(int liveStatus) {
            heard.add("live " + liveStatus);
        }

        @Override
        public void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) {
            heard.add("files " + videoList + lockVideoList + photoList);
        }

        @Override
        public void setRecorderStatus(boolean status) {
            heard.add("recorder " + status);
        }

        @Override
        public void setDownloadedFilePath(String filePath, String type) {
            heard.add("downloaded " + filePath + " " + type);
        }

        @Override
        public void uploadRemotePhoto(String filePath, String type) {
            heard.add("photo " + filePath + " " + type);
        }

        @Override
        public void uploadRecordVideo(String filePath, String type) {
            heard.add("video " + filePath + " " + type);
        }
    }

    @Before
    public void startAsAppDoes() {
        // App.onCreate initialises the SDK before any client can bind.
        RecorderUtils.getInstance().init(app);
        // pushed() scans the log for its line, so lines left over from an earlier test must be
        // cleared first.
        ShadowLog.clear();
        // A microphone that gives one 1024-sample frame each 23 ms, as a real one does.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(23);
                } catch (InterruptedException e) {
                    // Reporting no data once interrupted lets the recording thread stop without a
                    // fake read.
                    return 0;
                }
                micReads.incrementAndGet();
                // Claims a full buffer while leaving its bytes untouched, which is enough to count
                // as an audio frame.
                return sizeInBytes;
            }
        });
    }

    /**
     * Binds the service the manifest declares for the action, as a client app does, and returns
     * its binder.
     */
    private IBinder bind() {
        // The package makes the intent explicit; since Android 5.0, bindService rejects an
        // implicit service intent.
        Intent intent = new Intent("cn.mellator.recorder_sdk.RecorderAidlService").setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
        assertTrue(info.exported);
        assertEquals(RecorderAidlService.class.getName(), info.name);
        RecorderAidlService service = Robolectric.buildService(RecorderAidlService.class, intent).create().get();
        ComponentName component = new ComponentName(info.packageName, info.name);
        // Robolectric does not run the real bind, so the binder from the service's own onBind is
        // handed to it for this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        final AtomicReference<IBinder> bound = new AtomicReference<>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound.set(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper, and bound stays null until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound.get());
        return bound.get();
    }

    /** The client lives in another process: its calls are parcelled through the binder. */
    private RecorderService remoteClient() {
        final IBinder binder = bind();
        IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
        return RecorderService.Stub.asInterface(remote);
    }

    private String pushed() {
        // The first matching line is the summary; null when streaming never logged one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StreamingManager")) {
            if (item.msg.startsWith("pushed")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void clientStreamsCameraAndMicrophoneToPublishUrl() throws Exception {
        RecorderService client = remoteClient();
        client.registerRecorderDataListener(events);

        client.setPublishUrl(URL);
        // Setting a URL starts streaming on its own, and the listener hears status 1.
        assertEquals("live 1", events.next());
        // Reset after start, so only reads made while streaming count toward the wait.
        micReads.set(0);
        for (int i = 0; i < 3; i++) {
            // Stamps 41,666,667, 83,333,334 and 125,000,001: evenly spaced by one twenty-fourth of
            // 10^9.
            client.setLiveCodeStreaming(new byte[FRAME], (i + 1) * 41_666_667L);
        }
        // Waits at most 500 × 10 ms = 5 s, until the microphone has been read at least twice.
        for (int i = 0; i < 500 && micReads.get() < 2; i++) {
            Thread.sleep(10);
        }
        client.stopStreaming();

        assertEquals("live 2", events.next());
        String pushed = pushed();
        // Exactly the 3 video frames that were sent; the audio count must be at least 1, as the
        // pattern rules out 0.
        assertTrue(pushed, pushed.matches("pushed 3 video and [1-9][0-9]* audio frames"));
    }

    @Test
    public void newUrlReplacesRunningStreamAndLateRestartAfterStopDoesNothing() throws Exception {
        // Without the proxy, the call reaches the service in this process with no parcelling.
        RecorderService client = RecorderService.Stub.asInterface(bind());
        client.registerRecorderDataListener(events);

        client.setPublishUrl(URL);
        assertEquals("live 1", events.next());
        client.setPublishUrl(URL + "2");
        // A new URL while streaming is heard as status 2 twice and then status 1 for the new
        // stream.
        assertEquals("live 2", events.next());
        assertEquals("live 2", events.next());
        assertEquals("live 1", events.next());
        client.stopStreaming();
        events.heard.clear();

        // Restarts after stopStreaming; the 100 ms gives any event time to arrive, and none may
        // come.
        StreamingPublisher.getInstance().startStreamingInternal(0);
        Thread.sleep(100);
        assertTrue(events.heard.isEmpty());
    }

    @Test
    public void recorderResultsReachListenerAndClientRequestsReadBackUntilCleared() throws Exception {
        RecorderService client = RecorderService.Stub.asInterface(bind());
        client.registerRecorderDataListener(events);
        RecorderManager manager = RecorderManager.getInstance();

        // Results pushed through the manager reach the remote listener in the same order.
        manager.setFileList(Arrays.asList("ch0_a.mp4"), Arrays.asList("ch0_b.mp4"), Arrays.asList("ch0_c.jpg"));
        manager.setDownloadedFilePath("/sdcard/DCIM/recorder/ch0_a.mp4", "video");
        manager.uploadRecordVideo("/sdcard/DCIM/recorder/ch0_d.mp4", "1");
        assertEquals("files [ch0_a.mp4][ch0_b.mp4][ch0_c.jpg]", events.next());
        assertEquals("downloaded /sdcard/DCIM/recorder/ch0_a.mp4 video", events.next());
        assertEquals("video /sdcard/DCIM/recorder/ch0_d.mp4 1", events.next());

        client.isUploadFileList(true);
        client.isUploadSelectedFile(true);
        client.setSelectedFileName("ch0_a.mp4", "video");
        client.isRemotePhoto(true);
        client.isChangeCamera(true);
        client.isRecordVideo(true);
        client.isLockVideo(true);
        client.setLockVideoName("ch0_a.mp4");
        // Each client setter lands on the manager, which keeps it until it is cleared.
        assertTrue(manager.getUploadStatus() && manager.isUploadSelectedFile() && manager.isRemote()
                && manager.isChangeCamera() && manager.isRecordVideo() && manager.isLockVideo());
        assertEquals("ch0_a.mp4 video ch0_a.mp4", manager.getFileName() + " " + manager.getType() + " " + manager.getLockVideoName());
        // ForegroundService clears a request once it has served it; the others stay.
        manager.setUploadStatus(false);
        assertFalse(manager.getUploadStatus());
        assertTrue(manager.isRemote());

        client.unregisterRecorderDataListener(events);
        // After unregistering, results are no longer delivered to this listener.
        manager.uploadRecordVideo("/sdcard/DCIM/recorder/ch0_e.mp4", "1");
        assertTrue(events.heard.isEmpty());
    }
}
