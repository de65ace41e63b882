package com.quamedex.messenger.server;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.quamedex.messenger.EmqMessage;
import com.quamedex.messenger.MessageDeliver;
import com.quamedex.recorder.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The MQ push app hands a message to MessengerService; EMQHelper, registered as the app starts,
 * turns the log switch on.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

    @Test
    public void logSwitchMessageSetsLogEnable() throws Exception {
        Messenger messenger = new Messenger(new AppHost().bind("com.quamedex.messenger.server.MessengerService"));
        Message message = Message.obtain(null, 9999);
        Bundle data = new Bundle();
        data.putParcelable(MessageDeliver.KEY_EMQ_MESSAGE, new EmqMessage("0700", "{\"status\":1}"));
        message.setData(data);

        messenger.send(message);
        ShadowLooper.idleMainLooper();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("LOG_ENABLE", false));
    }
}
