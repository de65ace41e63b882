/*
 * Runs logout through the LoginClient taken from AccountManager at construction, and posts success
 * or failure to the main thread for the ILogoutView given to setView. onDestroy clears the view,
 * so results that arrive afterwards are dropped. The other lifecycle hooks do nothing.
 */
package cn.mellator.user.account.client;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.mellator.user.AccountManager;
import cn.mellator.user.model.ILifecycle;
import cn.mellator.user.model.ILogoutView;
import cn.mellator.user.response.LogoutResponse;

public class LogoutModel implements ILifecycle {
    private static final String TAG = "LogoutModel";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ILogoutView mILogoutView;
    private LoginClient mLoginClient;

    public LogoutModel() {
        mLoginClient = AccountManager.get().getLoginClient();
    }

    public void loginOut() {
        mLoginClient.loginOut(new LogoutResponse.Stub() {
            @Override
            public void onLogoutSuccess() throws RemoteException {
                // Posting moves the view update onto the main looper. The null check runs there,
                // after any onDestroy that came first.
                mHandler.post(() -> {
                    if (mILogoutView != null) {
                        mILogoutView.onLogoutSuccess();
                    }
                });
            }

            @Override
            public void onLogoutFailure(String msg) throws RemoteException {
                mHandler.post(() -> {
                    if (mILogoutView != null) {
                        mILogoutView.onLogoutFailure(msg);
                    }
                });
            }
        });
    }

    public void setView(ILogoutView iLogoutView) {
        mILogoutView = iLogoutView;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Later posted results find no view and are ignored.
        mILogoutView = null;
    }
}
