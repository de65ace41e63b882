/*
 * Forwards email verification-code requests and email logins to the remote account manager held by
 * the base class, passing the caller's response callbacks straight through so results arrive on
 * them. Both calls do nothing when no manager is set, and a RemoteException is only logged, so the
 * callback then never fires.
 */
package cn.mellator.user.account.client;

import android.content.Context;
import android.os.RemoteException;

import cn.mellator.user.account.IUser;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.VerificationCodeResponse;

import com.quamedex.bases.utils.DFLog;

class OsLoginClientImpl extends LoginClientImpl {

    private static final String TAG = "OsLoginClientImpl";
    public OsLoginClientImpl(Context context, IUser userMgr) {
        super(context, userMgr);
    }

    @Override
    public void getVerificationCode(String email, VerificationCodeResponse response) {
        if (mIAccountManager != null) {
            try {
                mIAccountManager.getVerificationCode(email, response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "getVerificationCode");
            }
        }
    }

    @Override
    public void emailLogin(String email, String code, LoginResponse response) {
        if (mIAccountManager != null) {
            try {
                // Besides the email and code, the login sends the app key and this app's package
                // name to the service.
                mIAccountManager.loginByAccount(
                        email, code, mAppKey, mContext.getPackageName(), response);
            } catch (RemoteException e) {
                e.printStackTrace();
                DFLog.e(TAG, e, "emailLogin");
            }
        }
    }
}
