/*
 * Binds AidlService through AppHost and sends command 1 through the AIDL stub. It checks that
 * exactly one media player was created, with the didi raw resource as its source, and that it was
 * left started.
 */
package com.quamedex.recorder.aidl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client app bound to AidlService: each command plays the "didi" sound.
 */
@RunWith(RobolectricTestRunner.class)
public class AidlServiceTest {

    @Test
    public void sendCmdPlaysItsSound() throws Exception {
        // The shadow player needs media info for each source; giving a default one for any source
        // lets prepare and start go through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // A thread-safe list collects the shadow of each player as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        ISmAidlInterface.Stub.asInterface(new AppHost().bind("com.quamedex.recorder.aidl.AidlService")).sendCmd(1, "");

        // A second player, or none, fails here.
        assertEquals(1, players.size());
        assertEquals(R.raw.didi, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
