package com.quamedex.messenger.client;

import android.os.Message;

/**
 * Receives the service's reply to a message sent through a {@link Connection}.
 */
public interface IMessageApplyCallback {

    void onApply(Message msg);
}
