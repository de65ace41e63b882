/*
 * Connects an app to an account service over a bound IAccountManager binder and forwards login,
 * token, QR-code and user calls to a LoginClientImpl, or to an OsLoginClientImpl when built for
 * overseas login; both share one UserMgr for the chosen region. The constructor prepares a
 * ServiceConnectTask, subscribes to ServiceInitBroadcast and registers a connectivity receiver,
 * and each service-init broadcast runs the connect task on a pool thread. When the service
 * connects, the binder is handed to the impl, recorded login listeners are registered with the
 * service again, the local token and user are pushed to it, and a pending init listener is told of
 * success. destroy undoes the constructor's registrations.
 */
package cn.mellator.user.account.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.account.Region;
import cn.mellator.user.account.UserMgr;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;
import cn.mellator.user.track.ITrack;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Client
 */
public final class LoginClient implements ServiceInitListener {
    private static final String TAG = "LoginClient";
    private Context mContext;
    /**
     * Set by requestAuth and fired at most once by initResultCallback, which then clears it.
     */
    private AccountManager.InitListener mInitListener;
    private String mAppKey;
    private ITrack mITrack;

    /**
     * Used only to build the ServiceConnectTask.
     */
    private IRule mRule;
    /**
     * Every listener passed to addLoginListener, kept so repairLoginListener can register them
     * again with a newly connected service.
     */
    private final RemoteCallbackList<IAccountManagerResponse> mResponses
            = new RemoteCallbackList<>();
    /**
     * Default listener that repairLoginListener registers when no other listener is recorded. It
     * copies service events into the local UserMgr: the token is saved on login and on refresh,
     * cleared on logout, and the user is parsed from JSON.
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
        }

        @Override
        public void onGetUserJson(String userJson) throws RemoteException {
            DFLog.d(TAG, "onGetUserJson %s", userJson);
            try {
                // Malformed JSON is logged and the stored user is left unchanged.
                mUserMgr.saveUser(UserBean.json2Bean(new JSONObject(userJson)));
            } catch (JSONException e) {
                DFLog.e(TAG, e, "onGetUserJson");
            }

        }

        @Override
        public void onError(String errorCode, String errorMessage) throws RemoteException {

        }
    };

    /**
     * 是否是服务端
     */
    private boolean currentPidIsService;

    /**
     * Non-null only between onServiceConnected and unBindService; the listener methods check it to
     * decide whether to reach the service now or only record the listener.
     */
    private IAccountManager mIAccountManager;
    private UserMgr mUserMgr;
    private LoginClientImpl mLoginClientImpl;
    /**
     * Acts only on a connectivity change while network is available, and only when the bound
     * service belongs to this app's own package.
     */
    private final BroadcastReceiver mNetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && NetworkUtil.isNetworkAvailable(context)
                    && currentPidIsService) {
                DFLog.d(TAG, "current pid is service %s", context.getPackageName());
                Executors.newCachedThreadPool().execute(mITrack);
            }

        }
    };
    private ServiceConnectTask mServiceConnectTask;

    /**
     * isOsLogin picks both the region and the impl: OVERSEAS with OsLoginClientImpl, MAINLAND with
     * the base LoginClientImpl. The connect task is created before the init listener is added,
     * because onServiceInit runs that task.
     */
    public LoginClient(Context context, boolean isOsLogin, IRule iRule, ITrack loginTrack
            , String appKey) {
        mContext = context;
        mRule = iRule;
        mITrack = loginTrack;
        mAppKey = appKey;
        mUserMgr = UserMgr.get(context, isOsLogin ? Region.OVERSEAS : Region.MAINLAND);
        if (isOsLogin) {
            mLoginClientImpl = new OsLoginClientImpl(mContext, mUserMgr);
        } else {
            mLoginClientImpl = new LoginClientImpl(mContext, mUserMgr);
        }
        addServiceConnectTask();
        ServiceInitBroadcast.get(context).addInitListener(this);
        registerNetChangeBroadcast();
    }

    public String getAppKey() {
        return mAppKey;
    }

    public ITrack getLoginTrack() {
        return mITrack;
    }

    private void registerNetChangeBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetBroadcastReceiver, intentFilter);
    }

    /**
     * A listener added while no service is connected is recorded, and registered with the service
     * when it connects.
     */
    public synchronized void addLoginListener(IAccountManagerResponse response) {
        DFLog.d(TAG, "addLoginListener %s", response);
        mResponses.register(response);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.addLoginResponse(response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "addLoginListener");
            }
        }
    }

    public synchronized void removeLoginListener(IAccountManagerResponse response) {
        DFLog.d(TAG, "removeLoginListener %s", response);
        mResponses.unregister(response);
        // The listener is removed from the local list even while unbound, so it is not registered
        // again on the next connection.
        if (mIAccountManager != null) {
            try {
                mIAccountManager.removeLoginResponse(response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "removeLoginListener");
            }
        }
    }

    public void getUserInfo(LoginResponse response) {
        mLoginClientImpl.getUserInfo(response);
    }

    public void getVerificationCode(String email, VerificationCodeResponse response) {
        mLoginClientImpl.getVerificationCode(email, response);
    }

    public void emailLogin(String email, String code, LoginResponse response) {
        mLoginClientImpl.emailLogin(email, code, response);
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

    public void getScanLoginResponse(String code, LoginResponse response) {
        mLoginClientImpl.getScanLoginResponse(code, response);
    }

    /**
     * The app key goes to the impl, and the listener waits here until the service connects or the
     * bind fails.
     */
    public void requestAuth(String appKey, AccountManager.InitListener listener) {
        mLoginClientImpl.requestAuth(appKey, listener);
        mInitListener = listener;
    }

    /**
     * Runs after the binder is set, so each addLoginListener call also registers with the service.
     * When nothing is recorded, mStub is registered instead. addLoginListener records mStub too,
     * so later reconnections register it again like any other listener. If callers added listeners
     * before the first connection, mStub is never added.
     */
    private void repairLoginListener() {
        int num = mResponses.beginBroadcast();
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                addLoginListener(mResponses.getBroadcastItem(i));
            }
        } else {
            addLoginListener(mStub);
        }
        // finishBroadcast must pair with beginBroadcast even when the list was empty.
        mResponses.finishBroadcast();
    }

    public void unBind() {
        DFLog.e(TAG, "client unbind");
        removeAllRemoteCallback();
        if (mServiceConnectTask != null) {
            mServiceConnectTask.unBindService();
        }
    }

    private void removeAllRemoteCallback() {
        int num = mResponses.beginBroadcast();
        for (int i = 0; i < num; i++) {
            removeLoginListener(mResponses.getBroadcastItem(i));
        }
        mResponses.finishBroadcast();
    }

    /**
     * The receiver is registered once, in the constructor. Android throws IllegalArgumentException
     * when asked to unregister a receiver that is not registered, so destroy must run only once
     * per instance.
     */
    public void destroy() {
        unBind();
        ServiceInitBroadcast.get(mContext).removeInitListener();
        mContext.unregisterReceiver(mNetBroadcastReceiver);
    }

    /**
     * Fires once: the listener is cleared after success or error, so later connections do not
     * notify it again.
     */
    private void initResultCallback(boolean isSuccess, String errorCode, String errorMessage) {
        if (null != mInitListener) {
            if (isSuccess) {
                mInitListener.success();
            } else {
                mInitListener.error(errorCode, errorMessage);
            }
            mInitListener = null;
        }
    }

    @Override
    public void onServiceInit(Intent intent) {
        // Extras are optional, and the package name in them is only logged.
        if (null != intent.getExtras()) {
            DFLog.d(TAG, "onServiceInit %s", intent.getExtras().get("packageName"));
        }
        Executors.newCachedThreadPool().execute(mServiceConnectTask);

    }

    private void addServiceConnectTask() {
        mServiceConnectTask = new ServiceConnectTask(mContext, mRule
                , new ServiceConnectTask.ServiceConnectResult() {
            @Override
            public void bindServiceResult(boolean success) {
                // A failed bind reports error code -1 to the pending init listener. A successful
                // bind reports nothing here and waits for onServiceConnected.
                if (!success) {
                    initResultCallback(false, "-1"
                            , "Not Fount Target Intent");
                }
            }

            @Override
            public void unBindService() {
                // Clears the binder in both this class and the impl, so impl calls do nothing
                // until the next connection.
                mIAccountManager = null;
                mLoginClientImpl.unBind();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service
                    , IAccountManager accountManager) {
                // The impl gets the binder before listener replay and data sync, because both use
                // it. Success is reported last, once the client is fully usable.
                mIAccountManager = accountManager;
                mLoginClientImpl.setBinder(mIAccountManager);
                // The flag is assigned inside the condition. It is true when the service component
                // belongs to this app's own package, and it gates the connectivity tracker.
                if (currentPidIsService = TextUtils.equals(mContext.getPackageName(), name.getPackageName())) {
                    DFLog.d(TAG, "current pid service");
                }
                repairLoginListener();
                mLoginClientImpl.syncData2Service();
                initResultCallback(true, null, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });
    }
}
