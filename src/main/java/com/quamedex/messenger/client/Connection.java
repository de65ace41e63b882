/*
 * Client end of a Messenger link to a bound service. The object is the ServiceConnection passed to
 * bindService; once connected, it wraps the remote binder in a Messenger and sends messages whose
 * replyTo is its own Messenger. Replies arrive on the main thread through ConnectionHandler and go
 * to the callback given with the latest send. Connect and disconnect keep the ServiceBinder's
 * connections map, keyed by action name, in step, and connect-success callbacks queued before the
 * service attaches run on connect and are dropped on disconnect.
 */
package com.quamedex.messenger.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Connection implements ServiceConnection {

    private static final String TAG = "Connection";

    private Context mContext;
    private String mActionName;
    /**
     * Copy-on-write, so the loop in onServiceConnected walks a snapshot while another thread may
     * add a waiting caller.
     */
    private final List<IServiceConnectCallback> mServiceConnectCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; sendMessageToServer
     * sends nothing while it is null.
     */
    private Messenger mService;
    private Messenger mMessenger;
    /**
     * Holds one reply callback at a time; each send replaces it, so a reply to an earlier send
     * reaches the callback of the latest one.
     */
    private IMessageApplyCallback mIMessageApplyCallback;
    private ServiceBinder mServiceBinder;

    public Connection(Context context, String actionName, ServiceBinder serviceBinder, IServiceConnectCallback serviceConnectCallback) {
        mActionName = actionName;
        addServiceConnectCallback(serviceConnectCallback);
        mServiceBinder = serviceBinder;
        // 初始化Messenger用于接收消息
        mMessenger = new Messenger(new ConnectionHandler(this));
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, "onServiceConnected " + componentName.getClassName());
        mServiceBinder.connections.put(mActionName, this);
        mService = new Messenger(iBinder);
        for (IServiceConnectCallback serviceConnectCallback : mServiceConnectCallbacks)
            serviceConnectCallback.onConnectSuccess(this);
    }

    /**
     * A caller that binds while this binding waits for its service is connected with it.
     */
    void addServiceConnectCallback(IServiceConnectCallback serviceConnectCallback) {
        if (serviceConnectCallback != null)
            mServiceConnectCallbacks.add(serviceConnectCallback);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(TAG, "onServiceDisconnected " + componentName.getClassName());
        // The binding stays (Android connects it again when the service comes back), so it stays
        // in bindSuccessConnection for unBindService; only the connection is gone.
        mServiceBinder.connections.remove(mActionName);
        mService = null;
        // With the callbacks cleared, a reconnect of this same binding does not call
        // onConnectSuccess again for them.
        mServiceConnectCallbacks.clear();
    }

    public void sendMessageToServer(Message message, IMessageApplyCallback iMessageApplyCallback) {
        mIMessageApplyCallback = iMessageApplyCallback;
        // The callback is replaced even when not connected, and the message is then dropped
        // without any error.
        if (null != mService) {
            try {
                // Without replyTo the service has no Messenger to answer, and ConnectionHandler
                // would receive nothing.
                message.replyTo = mMessenger;
                mService.send(message);
                Log.d(TAG, "data send " + message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    static class ConnectionHandler extends Handler {

        private final WeakReference<Connection> mConnectionWeakReference;

        public ConnectionHandler(Connection connection) {
            // Bound to the main looper, so onApply runs on the main thread whatever thread the
            // reply is delivered on.
            super(Looper.getMainLooper());
            // Weak, so this handler, which stays reachable through the Messenger given to the
            // service, does not keep the Connection alive; get() then returns null and replies are
            // ignored.
            mConnectionWeakReference = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage " + msg);
            Connection mConnection = mConnectionWeakReference.get();
            if (null != mConnection) {
                if (mConnection.mIMessageApplyCallback != null)
                    mConnection.mIMessageApplyCallback.onApply(msg);
            }
        }
    }
}
