package com.quamedex.messenger.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quamedex.messenger.AppUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceBinder {

    private static final String TAG = "ServiceBinder";

    /**
     * TwCore服务ACTION
     */
    private static final String TWCORE_SERVICE_ACTION = "com.tw.core.model.MessageService";

    /**
     * Holds services whose onServiceConnected has fired. Connection fills it; this class does not.
     */
    public ConcurrentHashMap<String, Connection> connections = new ConcurrentHashMap<>();

    /**
     * Holds services for which bindService returned true, whether or not they have connected yet
     * (or again, after their service died), until they are unbound.
     */
    public ConcurrentHashMap<String, Connection> bindSuccessConnection = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        static ServiceBinder INSTANCE = new ServiceBinder();
    }

    public static ServiceBinder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 绑定TwCore进程的Service服务
     *
     * @param context               上下文对象
     * @param serviceConnectCallback 服务连接成功回调
     * @return true:绑定成功 或者 正在绑定 或者 已经连接成功 false:绑定失败
     */
    public boolean bindTwCoreService(Context context, IServiceConnectCallback serviceConnectCallback) {
        return bindService(context, TWCORE_SERVICE_ACTION, serviceConnectCallback);
    }

    /**
     * 绑定Service服务
     *
     * @param context               上下文
     * @param serviceConnectCallback 服务连接成功回调
     * @return true:绑定成功 或者 正在绑定 或者 已经连接成功 false:绑定失败
     */
    public boolean bindService(Context context, String actionName, IServiceConnectCallback serviceConnectCallback) {
        // When the service is already connected, the callback fires at once with the existing
        // Connection and no new bind is made.
        if (connections.containsKey(actionName)) {
            Log.d(TAG, actionName + " is connect success");
            if (serviceConnectCallback != null)
                serviceConnectCallback.onConnectSuccess(connections.get(actionName));
            return true;
        }

        // 查找显式Intent
        Intent intent = AppUtils.getExplicitIntent(context, new Intent(actionName));
        // A null intent means no matching service, which is reported as false.
        if (intent != null) {
            Connection connection = new Connection(context, actionName, this, serviceConnectCallback);
            // When a bind is pending but not yet connected, this returns true without binding
            // again. The Connection just built is not used; this call's callback runs when the
            // pending one connects.
            if (bindSuccessConnection.containsKey(actionName)) {
                bindSuccessConnection.get(actionName).addServiceConnectCallback(serviceConnectCallback);
                Log.d(TAG, connection + " is bind and wait service connect");
                return true;
            }
            // bind
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, actionName + " bind success");
                bindSuccessConnection.put(actionName, connection);
                return true;
            }
        }

        Log.e(TAG, actionName + " bind error");
        return false;
    }

    public void unBindTwCoreService(Context context) {
        unBindService(context, TWCORE_SERVICE_ACTION);
    }

    public void unBindService(Context context, String actionName) {
        Connection connection = bindSuccessConnection.get(actionName);
        Log.d(TAG, "unbind connection " + connection);
        if (connection != null) {
            context.unbindService(connection);
            // Both maps are cleared so the next bindService starts a fresh bind.
            bindSuccessConnection.remove(actionName);
            connections.remove(actionName);
            Log.d(TAG, actionName + " unbind success");
        }
    }

    public void unBindAll(Context context) {
        Iterator<Map.Entry<String, Connection>> iterator = bindSuccessConnection.entrySet().iterator();
        while (iterator.hasNext()) {
            context.unbindService(iterator.next().getValue());
            // ConcurrentHashMap iterators support remove, so entries can be dropped during
            // iteration.
            iterator.remove();
        }
        connections.clear();
    }

}
