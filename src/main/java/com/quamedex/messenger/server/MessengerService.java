/*
 * Bound service whose onBind returns a Messenger; each Message sent to it is logged and handed,
 * with the service as Context, to the shared MessageDeliver through deliver2Listener.
 */
package com.quamedex.messenger.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.quamedex.messenger.MessageDeliver;

public class MessengerService extends Service {

    private static final String TAG = "MessengerService";

    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every bind gets the same binder; the Handler uses
        // the looper of the thread running onCreate, the main thread.
        mMessenger = new Messenger(new MessageHandler(this, MessageDeliver.get()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    static class MessageHandler extends Handler {

        private MessageDeliver mMessageDeliver;

        private Context mContext;

        public MessageHandler(Context context, MessageDeliver messageDeliver) {
            mMessageDeliver = messageDeliver;
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage " + msg);
            mMessageDeliver.deliver2Listener(mContext, msg);
        }
    }

}
