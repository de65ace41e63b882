package com.quamedex.messenger.server;

import android.os.Message;
import android.os.Messenger;

import com.quamedex.messenger.EmqMessage;

/**
 * A listener of the messages other apps send to {@link MessengerService}.
 */
public interface IAppMessage {

    /** Text another app sent; the messenger answers it. */
    void receiveAppMessage(Messenger messenger, String data);

    /** Every message whose what is one of {@link #getMessageId()}. */
    void receiveMessage(Message message);

    /** A message the push service sent; the messenger answers it. */
    void receiveMqMessage(Messenger messenger, EmqMessage emqMessage);

    /** The message whats this listener takes. */
    int[] getMessageId();
}
