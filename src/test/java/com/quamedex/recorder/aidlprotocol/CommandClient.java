/*
 * Registers a receiver for the reply action when constructed and queues each ReplyBean string it
 * gets. Commands go out as RequestBean extras on the send action. call pairs one send with taking
 * the oldest queued reply, so a reply left unread would be handed to the next call.
 */
package com.quamedex.recorder.aidlprotocol;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quamedex.recorder.AppHost;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Another app on the head unit: sends JSON commands on HUIYING_BROADCAST_SEND and reads the
 * replies (ReplyBean) that come back on HUIYING_BROADCAST_RECV.
 */
final class CommandClient {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver and drained by next; a thread-safe queue.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    CommandClient() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reply = intent.getStringExtra("ReplyBean");
                // Broadcasts without a ReplyBean extra are skipped and do not count as replies.
                if (reply != null) {
                    replies.add(reply);
                }
            }
        }, new IntentFilter("HUIYING_BROADCAST_RECV"));
    }

    void send(String command) {
        app.sendBroadcast(new Intent("HUIYING_BROADCAST_SEND").putExtra("RequestBean", command));
    }

    /** The next reply; fails after ten seconds without one. */
    JSONObject next() throws Exception {
        // await returns false if no reply arrives in time, and the assertion then fails with the
        // message "a reply".
        assertTrue("a reply", AppHost.await(() -> !replies.isEmpty()));
        // Takes the oldest reply; a reply that is not valid JSON throws here.
        return new JSONObject(replies.remove());
    }

    JSONObject call(String command) throws Exception {
        // Nothing ties a reply to its request: the next reply in the queue is taken as the answer.
        send(command);
        return next();
    }
}
