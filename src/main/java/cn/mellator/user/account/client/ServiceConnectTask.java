/*
 * Keeps one binding to an account manager service whose intent comes from an IRule, skipping
 * packages marked abnormal. run() calls connect() on the caller's thread. connect() unbinds the
 * old service, binds the new one and queues a 3-second timeout on a private handler thread; if the
 * timeout fires, the package is excluded for one retry. Packages rebound too quickly are excluded
 * until a connection has lasted 60 seconds, when the list is cleared. On connection a death
 * recipient is linked; when the binder dies, the binding is dropped and connect() runs again.
 * Binding state is changed under mObject, and results are reported through ServiceConnectResult.
 */
package cn.mellator.user.account.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.mellator.user.IAccountManager;

import com.quamedex.bases.utils.DFLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 保证通道 service 不会断连
 */
class ServiceConnectTask implements Runnable {

    private static final String TAG = "ServiceConnectTask";

    private static final int BIND_SERVICE_TIME_OUT = 34;

    private static final int CLEAR_ABNORMAL_PKG = 51;

    private final Context mContext;

    private final IRule mRule;

    private final ServiceConnectResult mServiceConnectResult;

    private IAccountManager mIAccountManager;

    private String mConnectPackageName;

    /**
     * Together with lastBindTime, records the most recent bind attempt so checkSameServiceBindTime
     * can spot quick rebinds of one package.
     */
    private String lastBindServiceName;

    private boolean isServiceBind;

    /**
     * Counts consecutive rebinds of the same package that each came within 4 seconds of the one
     * before.
     */
    private int mDieCounter = 0;

    private long lastBindTime = 0;

    /**
     * Packages that the rule is told to exclude when choosing a target.
     */
    private final List<String> abnormalPackageName = new ArrayList<>();

    /**
     * Lock held while the binding fields change. It is re-entrant, so connect() can call itself.
     */
    private final Object mObject = new Object();

    private final Handler mHandler;

    public ServiceConnectTask(Context context, IRule rule, ServiceConnectResult serviceConnectResult) {
        mContext = context;
        mRule = rule;
        mServiceConnectResult = serviceConnectResult;
        // Timeout and list-clearing messages run on this dedicated thread, apart from the main
        // thread and the binder threads.
        HandlerThread connectThread = new HandlerThread("connect_thread");
        connectThread.start();
        mHandler = new Handler(connectThread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == BIND_SERVICE_TIME_OUT) {
                    // 绑定服务发送的消息，耗时3秒还未收到连接回调，主动检测
                    DFLog.d(TAG, "BIND_SERVICE_TIME_OUT bind service time out");
                    // The timed-out package is excluded only for this one connect call, so the
                    // rule can pick another service, and is put back right after.
                    String packageName = (String) msg.obj;
                    abnormalPackageName.add(packageName);
                    connect();
                    abnormalPackageName.remove(packageName);
                } else if (msg.what == CLEAR_ABNORMAL_PKG) {
                    if (DFLog.DEBUG) {
                        DFLog.d(TAG, "clear abnormal package list size %s", abnormalPackageName.size());
                        for (String pkgName : abnormalPackageName) {
                            DFLog.d(TAG, "abnormalPackageName %s", pkgName);
                        }
                    }
                    // Clears every entry, including packages added by the die counter.
                    abnormalPackageName.clear();
                }
            }
        };
    }

    @Override
    public void run() {
        // run() refuses to start without a rule.
        if (mRule == null) {
            throw new IllegalStateException("service bind need rule");
        }
        connect();
    }

    /**
     * service 连接
     */
    private void connect() {
        // connect() can run on the caller's thread, the handler thread or a binder thread, which
        // is why it locks.
        synchronized (mObject) {
            // remove time out message
            mHandler.removeMessages(BIND_SERVICE_TIME_OUT);
            DFLog.d(TAG, "remove BIND_SERVICE_TIME_OUT message %s", mHandler);

            // start service
            Intent intent = mRule.excludePackages(abnormalPackageName).getTargetServiceIntent(mContext);
            DFLog.d(TAG, "want to bind intent %s", intent);
            DFLog.d(TAG, "mConnectBindPackageName %s", mConnectPackageName);
            if (intent != null && intent.getComponent() != null) {
                // 检测服务被秒杀
                checkSameServiceBindTime(intent.getComponent());
                // If the target is already connected, nothing changes, and the earlier timeout
                // stays removed.
                if (TextUtils.equals(mConnectPackageName, intent.getComponent().getPackageName())) {
                    DFLog.d(TAG,"target service == current service");
                    return;
                }
                // 断开之前的链接
                unBindService();
                isServiceBind = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                DFLog.d(TAG, "bind new service %s", isServiceBind);
                if (!isServiceBind) {
                    // 重新链接其他
                    connect();
                    return;
                }
                // send delay message，一定时间内未收到 serviceConnected 回调，不管什么情况都去重新连接
                Message message = Message.obtain();
                message.what = BIND_SERVICE_TIME_OUT;
                // The timeout carries the package name so the handler knows which package to skip.
                message.obj = intent.getComponent().getPackageName();
                mHandler.sendMessageDelayed(message, 3000);
                DFLog.d(TAG, "send BIND_SERVICE_TIME_OUT message %s", mHandler);
            } else if (mServiceConnectResult != null) {
                // With no usable intent from the rule, the failure is reported and no bind is
                // tried.
                mServiceConnectResult.bindServiceResult(false);
            }
        }
    }

    private void checkSameServiceBindTime(ComponentName componentName) {
        DFLog.e(TAG, "last check service %s， current want to bind service %s",
                lastBindServiceName, componentName.getPackageName());
        if (TextUtils.equals(componentName.getPackageName(), lastBindServiceName)) {
            // 绑定的同一个服务
            DFLog.e(TAG, "同个服务时间差 %s", (System.currentTimeMillis() - lastBindTime));
            // Each gap is measured from the previous bind, because lastBindTime is updated on
            // every call. For binds of one package at 0, 1, 2, 3, 4 and 5 seconds, the counter
            // goes 0, 1, 2, 3, 4, 5; at 5 the package is excluded and the counter restarts at 0.
            if (System.currentTimeMillis() - lastBindTime <= 4000) {
                // 4秒内连接，可认为是被秒杀
                mDieCounter++;
                Log.e(TAG, "bind service abnormal " + mDieCounter + " times");
                if (mDieCounter >= 5) {
                    Log.e(TAG, "4s bind service 5 times !!!");
                    // 该服务连续 5 次在 4 秒内被重新连接，不可用。
                    abnormalPackageName.add(componentName.getPackageName());
                    mDieCounter = 0;
                }
            } else {
                // 4s 后连接
                DFLog.d(TAG, "normal bind");
                mDieCounter = 0;
            }
        } else {
            // 不同服务连接一次
            DFLog.d(TAG, "normal bind");
            mDieCounter = 0;
        }
        lastBindServiceName = componentName.getPackageName();
        lastBindTime = System.currentTimeMillis();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mObject) {
                // cancel pending clear of abnormal package list
                mHandler.removeMessages(CLEAR_ABNORMAL_PKG);
                // clear delay message
                mHandler.removeMessages(BIND_SERVICE_TIME_OUT);
                DFLog.d(TAG, "remove BIND_SERVICE_TIME_OUT message %s", mHandler);
                // Storing the package here makes a later connect() to the same package a no-op.
                mConnectPackageName = name.getPackageName();
                DFLog.d(TAG, "onServiceConnected %s", mConnectPackageName);
                mIAccountManager = IAccountManager.Stub.asInterface(service);
                try {
                    // If linking fails it is only logged, and no death notice will then trigger a
                    // reconnect.
                    service.linkToDeath(mRecipient, 0);
                } catch (RemoteException e) {
                    DFLog.e(TAG, e, "linkToDeath");
                }
                if (mServiceConnectResult != null) {
                    mServiceConnectResult.onServiceConnected(name, service, mIAccountManager);
                }
            }
            // 发送该消息，清空该服务连接的异常包名单
            mHandler.sendEmptyMessageDelayed(CLEAR_ABNORMAL_PKG, 60000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DFLog.e(TAG, "onServiceDisconnected %s", name.getPackageName());
            // Only the listener is told. The stored package and manager are left as they are.
            synchronized (mObject) {
                if (mServiceConnectResult != null) {
                    mServiceConnectResult.onServiceDisconnected(name);
                }
            }
        }
    };

    /**
     * binder die recipient
     */
    private final IBinder.DeathRecipient mRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            DFLog.e(TAG, "binderDied");
            synchronized (mObject) {
                // The dead service's binding is released, and the state cleared, first so that
                // connect() does not see the same package as still connected.
                if (isServiceBind) {
                    // The binding is released and the state cleared before reconnecting, so
                    // connect() does not see the same package as still connected.
                    mContext.unbindService(mServiceConnection);
                }
                setConnectEmpty();
                if (mServiceConnectResult != null) {
                    mServiceConnectResult.unBindService();
                }
            }
            // 自己断开，再次连接
            connect();
        }
    };

    /**
     * The death recipient is unlinked before unbinding, so an intentional unbind does not trigger
     * a reconnect. The listener is told even when nothing was bound.
     */
    public void unBindService() {
        DFLog.d(TAG, "unBindService %s bind state %s", mConnectPackageName, isServiceBind);
        synchronized (mObject) {
            if (isServiceBind) {
                if (mIAccountManager != null) {
                    mIAccountManager.asBinder().unlinkToDeath(mRecipient,0);
                }
                mContext.unbindService(mServiceConnection);
            }
            setConnectEmpty();
            if (mServiceConnectResult != null) {
                mServiceConnectResult.unBindService();
            }
        }
    }

    /**
     * Clearing these fields makes the next connect() bind again even to the same package.
     */
    private void setConnectEmpty() {
        mIAccountManager = null;
        mConnectPackageName = null;
        isServiceBind = false;
    }

    /**
     * Callbacks through which the owner learns of connects, disconnects, bind failures and
     * unbinds.
     */
    interface ServiceConnectResult {
        void onServiceConnected(ComponentName componentName, IBinder service, IAccountManager iAccountManager);

        void onServiceDisconnected(ComponentName name);

        void bindServiceResult(boolean isBind);

        void unBindService();
    }
}
