/*
 * Binds this process to a remote account service chosen by an IRule and forwards account
 * operations to LoginClientImpl, which gets the binder once connected. connect asks the rule for
 * the intent at serviceBindIndex and binds it. onServiceConnected stores the IAccountManager,
 * links a death recipient, re-registers the listeners kept in mResponses (or mStub when none
 * exist), syncs data and reports success once to the pending InitListener. When the remote binder
 * dies, the connection state is cleared and connect runs again, and checkSameServiceBindTime moves
 * to the next candidate when one package is rebound repeatedly within three seconds. A
 * connectivity receiver starts the ITrack runnable when the network is available and the bound
 * service belongs to this app.
 */
package cn.mellator.user.account;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.ImageLoader;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.track.ITrack;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;

public final class LoginClient implements ServiceInitListener {

    private static final String TAG = "LoginClient";

    /**
     * True only after bindService has succeeded and until setConnectEmpty runs; unBindService
     * checks it before calling unbindService.
     */
    private boolean            isServiceBind;
    private Context            mContext;
    private IRule              mRule;
    private LoginClientImpl    mLoginClientImpl;
    private IAccountManager    mIAccountManager;
    private ITrack             mITrack;

    /**
     * Set on each connection to whether the bound service's package is this app's own; the network
     * receiver reads it.
     */
    private boolean currentPidIsService;

    /**
     * Listeners kept across reconnects; RemoteCallbackList also drops an entry when the process
     * hosting its binder dies.
     */
    private final RemoteCallbackList<IAccountManagerResponse> mResponses = new RemoteCallbackList<>();
    /**
     * Package of the most recent bind attempt, compared by checkSameServiceBindTime.
     */
    private String                                            lastBindServiceName;

    /**
     * Position in the rule's sorted list that connect binds to; any bind that is not a rapid
     * repeat resets it to 0.
     */
    private int  serviceBindIndex = 0;
    /**
     * Counts rapid repeat binds of the same package; at 3 it advances serviceBindIndex and resets
     * to 0.
     */
    private int  mDieCounter      = 0;
    /**
     * Time of the last bind attempt in milliseconds, set at the end of checkSameServiceBindTime.
     */
    private long lastDieTime      = 0;
    private UserMgr mUserMgr;
    /**
     * Pending callback from requestAuth; initResultCallback notifies it at most once and then
     * clears it.
     */
    private AccountManager.InitListener mInitListener;

    /**
     * Registers for service-init broadcasts and connectivity changes immediately; destroy
     * unregisters the connectivity receiver.
     */
    public LoginClient(Context context, IRule iRule, ITrack track) {
        mContext = context;
        mRule = iRule;
        mITrack = track;

        // 服务监听
        ServiceInitBroadcast.get(context).addInitListener(this);
        // 保存用户信息与token
        mUserMgr = UserMgr.get(mContext);
        // 数据代理类
        mLoginClientImpl = new LoginClientImpl(mContext, mUserMgr);
        registerNetChangeBroadcast();
    }

    public ITrack getLoginTrack(){
        return mITrack;
    }

    private void registerNetChangeBroadcast() {
        IntentFilter netChangeFilter = new IntentFilter();
        netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetBroadcastReceiver, netChangeFilter);
    }

    public synchronized void addLoginListener(IAccountManagerResponse
                                                      response) {
        DFLog.d(TAG, "addLoginListener %s", response);
        // 未连接时也保存，连接后由 repairLoginListener 注册到服务
        mResponses.register(response);
        if (mIAccountManager != null) {
            try {
                // A RemoteException is only logged, and the listener stays in mResponses, so the
                // next connection sends it again.
                mIAccountManager.addLoginResponse(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void removeLoginListener(IAccountManagerResponse
                                                         response) {
        DFLog.d(TAG, "removeLoginListener %s", response);
        // Removed locally first, so a later reconnect does not restore it even if the remote call
        // fails.
        mResponses.unregister(response);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.removeLoginResponse(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestMarketingPic(ImageLoader.ImageListener listener) {
        mLoginClientImpl.requestMarketingPic(listener);
    }

    public void getUserInfo(LoginResponse loginResponse) {
        mLoginClientImpl.getUserInfo(loginResponse);
    }

    public UserBean getCacheUser() {
        return mLoginClientImpl.getCacheUser();
    }

    public Token getCacheToken() {
        return mLoginClientImpl.getCacheToken();
    }

    public void loginOut(LogoutResponse response) {
        mLoginClientImpl.loginOut(response);
    }

    public void refreshToken(TokenRefreshResponse response) {
        mLoginClientImpl.refreshToken(response);
    }

    public boolean isAuth() {
        return mLoginClientImpl.isAuth();
    }

    public void getLoginQrCode(int type, LoginQrCodeResponse response) {
        mLoginClientImpl.getLoginQrCode(type, response);
    }

    public void getScanLoginResponse(String uid, LoginResponse response) {
        mLoginClientImpl.getScanLoginResponse(uid, response);
    }

    public void cancelGetScanLoginResponse() {
        mLoginClientImpl.cancelGetScanLoginResponse();
    }

    public void requestAuth(String params, AccountManager.InitListener listener) {
        mLoginClientImpl.requestAuth(params, listener);
        // Stored after the request starts; initResultCallback answers it on the next connection
        // success or failed target lookup.
        mInitListener = listener;
    }

    /**
     * 3秒内重复绑定同个服务达3次时，改用下一个服务，否则从第一个服务开始
     *
     * @param targetCn 准备绑定的服务
     */
    private void checkSameServiceBindTime(ComponentName targetCn) {
        DFLog.e(TAG, "lastBindService %s currentBindService %s", lastBindServiceName,
                targetCn.getPackageName());
        if (TextUtils.equals(targetCn.getPackageName(), lastBindServiceName)) {
            // 判断时间相隔
            DFLog.e(TAG, "同个服务时间差 %s", System.currentTimeMillis() - lastDieTime);
            // Example: binds of one package at 0, 1000, 2000 and 2500 ms raise the counter to 1, 2
            // and then 3, so the third repeat moves serviceBindIndex from 0 to 1 and resets the
            // counter; a gap over 3000 ms returns to index 0.
            if (System.currentTimeMillis() - lastDieTime <= 3000) {
                mDieCounter++;
                if (mDieCounter >= 3) {
                    DFLog.e(TAG, "短时间内同时绑定同个服务3次");
                    // 判定为无效服务
                    serviceBindIndex++;
                    mDieCounter = 0;
                }
            } else {
                DFLog.e(TAG, "normal bind");
                serviceBindIndex = 0;
                mDieCounter = 0;
            }
        } else {
            DFLog.e(TAG, "normal bind");
            serviceBindIndex = 0;
            mDieCounter = 0;
        }
        // Updated on every call, so each gap is measured from the previous attempt, not the first.
        lastBindServiceName = targetCn.getPackageName();
        lastDieTime = System.currentTimeMillis();
    }

    /**
     * Package of the currently connected service; onServiceConnected sets it and setConnectEmpty
     * clears it, and connect skips rebinding when the target matches it.
     */
    private String mConnectPackageName;

    private void repairLoginListener() {
        // beginBroadcast is paired with finishBroadcast below; each kept listener is sent again
        // through addLoginListener.
        int piSize = mResponses.beginBroadcast();
        // With no app listeners, mStub is registered so token and user updates are still saved to
        // UserMgr.
        if (piSize > 0) {
            for (int i = 0; i < piSize; i++) {
                IAccountManagerResponse piResponse = mResponses.getBroadcastItem(i);
                addLoginListener(piResponse);
            }
        } else {
            // add default
            addLoginListener(mStub);
        }
        mResponses.finishBroadcast();
    }

    public void unBind() {
        DFLog.e(TAG, "client unbind");
        // Callbacks are removed while mIAccountManager is still set, so the service is told about
        // each removal before the connection is dropped.
        removeAllRemoteCallback();
        unBindService();
    }

    private void removeAllRemoteCallback() {
        int piSize = mResponses.beginBroadcast();
        for (int i = 0; i < piSize; i++) {
            removeLoginListener(mResponses.getBroadcastItem(i));
        }
        mResponses.finishBroadcast();
    }

    private void unBindService() {
        DFLog.d(TAG, "unBindService %s bind state %s", mConnectPackageName, isServiceBind);
        if (isServiceBind) {
            if (mIAccountManager != null) {
                // Unlinks mRecipient so a later death of that process no longer triggers a
                // reconnect.
                mIAccountManager.asBinder().unlinkToDeath(mRecipient, 0);
            }
            mContext.unbindService(mServiceConnection);
        }
        // Runs even when nothing was bound, so the local connection state is reset either way.
        setConnectEmpty();
    }

    private void setConnectEmpty() {
        mLoginClientImpl.unBind();
        mIAccountManager = null;
        mConnectPackageName = null;
        isServiceBind = false;
    }

    public void destroy() {
        unBind();
        ServiceInitBroadcast.get(mContext).addInitListener(null);
        mContext.unregisterReceiver(mNetBroadcastReceiver);
    }

    private final ServiceConnection mServiceConnection
            = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DFLog.d(TAG, "onServiceConnected %s", componentName.getPackageName());
            mConnectPackageName = componentName.getPackageName();
            mIAccountManager = IAccountManager.Stub.asInterface(iBinder);
            mLoginClientImpl.setBinder(mIAccountManager);
            try {
                // If the binder is already dead, linking throws RemoteException, which is only
                // logged.
                iBinder.linkToDeath(mRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            currentPidIsService = TextUtils.equals(mContext.getPackageName(),
                    componentName.getPackageName());// 绑定的服务是否属于当前App
            if (currentPidIsService) {
                DFLog.d(TAG, "current pid service");
            }
            // Listeners are restored before the data sync and the init callback, so a caller told
            // of success already has its listener on the service.
            repairLoginListener();
            mLoginClientImpl.syncData2Service();
            initResultCallback(true, null, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Nothing is cleared here; cleanup and reconnection are left to mRecipient's
            // binderDied.
            DFLog.e(TAG, "onServiceDisconnected %s", componentName.getPackageName());
        }
    };

    /**
     * boo chooses between success and error; code and desc are used only on the error path.
     */
    private void initResultCallback(boolean boo, String code, String desc) {
        if (mInitListener != null){
            if (boo){
                mInitListener.success();
            }else {
                mInitListener.error(code,desc);
            }
            mInitListener = null;
        }
    }

    private final IBinder.DeathRecipient mRecipient
            = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            DFLog.e(TAG, "binderDied");
            // 远端服务死亡，清空连接后重新连接
            setConnectEmpty();
            // connect queries the rule again, and repeated deaths of the same package within three
            // seconds eventually move to the next candidate.
            connect();
        }
    };

    public synchronized void connect() {
        // Throws instead of skipping when no rule was supplied.
        if (mRule == null) {
            throw new IllegalStateException("service bind need rule");
        }
        // 按当前索引获取服务intent
        Intent targetServiceIntent = mRule.getTargetServiceIntent(mContext, serviceBindIndex);
        DFLog.d(TAG, "mConnectBindPackageName %s", mConnectPackageName);
        if (targetServiceIntent != null &&
                targetServiceIntent.getComponent() != null) {
            // Recorded before the same-package check, so attempts aimed at the current package
            // still count toward the rapid-repeat limit.
            checkSameServiceBindTime(targetServiceIntent.getComponent());
            // 发起绑定服务
            if (!TextUtils.equals(mConnectPackageName,
                    targetServiceIntent.getComponent().getPackageName())) {
                // Drops any existing connection first, so only one service is bound at a time.
                unBindService();
                isServiceBind = mContext
                        .bindService(targetServiceIntent, mServiceConnection, Context
                                .BIND_AUTO_CREATE);
                DFLog.d(TAG, "bind new service %s", isServiceBind);
                if (!isServiceBind) {
                    // A failed bind retries at once; the third rapid retry of a package moves
                    // serviceBindIndex on, and once the index passes the end of the list the rule
                    // returns null and the error branch ends the recursion.
                    connect();
                }
            } else {
                DFLog.d(TAG, "target service == current service");
            }
        } else {
            // Reached when the rule finds no service or the index is past the list; a pending
            // InitListener gets error code -1.
            initResultCallback(false,"-1","Not Fount Target Intent");
        }
    }

    @Override
    public void onServiceInit(Intent intent) {
        // Extras are optional and the package name is only logged; the rule alone decides which
        // service to bind.
        if (intent.getExtras() != null) {
            DFLog.d(TAG, "onServiceInit %s", intent.getExtras().get("packageName"));
        }
        connect();
    }

    private final BroadcastReceiver mNetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 网络可用且当前进程是服务时，执行上报
                if (NetworkUtil.isNetworkAvailable(context) && currentPidIsService) {
                    DFLog.d(TAG, "current pid is service %s", context.getPackageName());
                    // A new thread runs the ITrack runnable on each qualifying connectivity
                    // broadcast.
                    new Thread(mITrack).start();
                }
            }
        }
    };

    /**
     * repairLoginListener registers this listener when mResponses is empty; it mirrors login state
     * into UserMgr.
     */
    private final IAccountManagerResponse.Stub mStub = new IAccountManagerResponse.Stub() {

        @Override
        public void onLogin(Token token) throws RemoteException {
            DFLog.d(TAG, "onLoginSuccess %s", token);
            mUserMgr.saveTokenBean(token);
        }

        @Override
        public void onTokenRefresh(Token token) throws RemoteException {
            DFLog.d(TAG, "onTokenRefresh %s", token);
            mUserMgr.saveTokenBean(token);
        }

        @Override
        public void onLoginOut() throws RemoteException {
            DFLog.d(TAG, "onLoginOut");
            mUserMgr.clear();
        }

        @Override
        public void onGetUser(UserBean userBean) throws RemoteException {
            DFLog.d(TAG, "onGetUser %s", userBean);
            mUserMgr.saveUser(userBean);
        }

        // The default listener ignores errors.
        @Override
        public void onError(String code, String msg) throws RemoteException {
        }
    };
}
