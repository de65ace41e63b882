package com.quamedex.messenger.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.quamedex.messenger.EmqMessage;
import com.quamedex.messenger.MessageDeliver;
import com.quamedex.messenger.client.Connection;
import com.quamedex.messenger.client.ServiceBinder;
import com.quamedex.recorder.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MQ push app hands a message to MessengerService; EMQHelper, registered as the app starts,
 * turns the log switch on. The messenger client binds the service as another app's would.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

    @Test
    public void logSwitchMessageSetsLogEnableAndClientBindings() throws Exception {
        String action = "com.quamedex.messenger.server.MessengerService";
        IBinder server = new AppHost().bind(action);
        Messenger messenger = new Messenger(server);
        Message message = Message.obtain(null, 9999);
        Bundle data = new Bundle();
        data.putParcelable(MessageDeliver.KEY_EMQ_MESSAGE, new EmqMessage("0700", "{\"status\":1}"));
        message.setData(data);

        messenger.send(message);
        ShadowLooper.idleMainLooper();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("LOG_ENABLE", false));

        // The client side (ServiceBinder, as the login module binds the TW core): every caller of
        // a pending bind is connected, a bind after unBindAll binds again, and a binding whose
        // service died can still be unbound. Android's part: the explicit intent of the action
        // binds this service.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, MessengerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(component), component, server);
        ServiceBinder binder = ServiceBinder.getInstance();
        List<String> callers = new ArrayList<>();
        Connection[] connection = new Connection[1];

        assertTrue(binder.bindService(app, action, c -> callers.add("first")));
        assertTrue(binder.bindService(app, action, c -> {
            callers.add("second");
            connection[0] = c;
        }));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first", "second"), callers);

        binder.unBindAll(app);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection[0]));
        assertTrue(binder.bindService(app, action, c -> connection[0] = c));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection[0]));

        // The service's process dies; Android keeps the binding (to connect it again later).
        connection[0].onServiceDisconnected(component);
        binder.unBindService(app, action);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection[0]));
    }
}
