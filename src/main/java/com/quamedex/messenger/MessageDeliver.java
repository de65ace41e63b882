/*
 * A single shared instance fans each incoming Message out to registered IAppMessage listeners.
 * deliver2Listener unpacks the Bundle once, then walks the listeners. For each listener whose
 * getMessageId contains msg.what, it calls receiveMessage, then receiveMqMessage if an EmqMessage
 * was present, then receiveAppMessage if text was present. A message carrying both keys reaches
 * all three callbacks.
 */
package com.quamedex.messenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.quamedex.messenger.server.IAppMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message that reaches the messenger service to the listeners that take its what. A
 * message carries a push-service message as the Parcelable {@link #KEY_EMQ_MESSAGE} of its data,
 * or app text as the String {@link #KEY_DATA}.
 */
public final class MessageDeliver {

    public static final String KEY_EMQ_MESSAGE = "emqMessage";
    public static final String KEY_DATA = "data";

    private static final MessageDeliver INSTANCE = new MessageDeliver();

    /**
     * Copy-on-write: iteration sees a snapshot, so a listener registered during delivery causes no
     * ConcurrentModificationException and misses only the current message.
     */
    private final List<IAppMessage> mListeners = new CopyOnWriteArrayList<>();

    private MessageDeliver() {
    }

    public static MessageDeliver get() {
        return INSTANCE;
    }

    /**
     * contains compares with equals, so registering the same listener twice adds it once.
     */
    public void register(IAppMessage listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void deliver2Listener(Context context, Message msg) {
        Bundle data = msg.getData();
        // The class loader must be set before getParcelable, or unparcelling an EmqMessage sent
        // from another process can fail to find the class.
        data.setClassLoader(EmqMessage.class.getClassLoader());
        EmqMessage emqMessage = data.getParcelable(KEY_EMQ_MESSAGE);
        String text = data.getString(KEY_DATA);
        for (IAppMessage listener : mListeners) {
            if (!takes(listener, msg.what)) {
                continue;
            }
            listener.receiveMessage(msg);
            if (emqMessage != null) {
                // replyTo is whatever the sender set, and may be null.
                listener.receiveMqMessage(msg.replyTo, emqMessage);
            }
            if (text != null) {
                listener.receiveAppMessage(msg.replyTo, text);
            }
        }
    }

    private static boolean takes(IAppMessage listener, int what) {
        int[] ids = listener.getMessageId();
        if (ids != null) {
            for (int id : ids) {
                if (id == what) {
                    return true;
                }
            }
        }
        // A null or empty id list means the listener takes no message.
        return false;
    }
}
