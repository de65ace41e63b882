/*
 * Runs the account login flows as asynchronous HTTP requests through HttpUtils: fetching a login
 * QR code, polling its result, email plus verification-code login, token refresh, user-info lookup
 * and logout. Each request's callback reports to a remote response interface. Tokens and user data
 * are read from and saved to the injected IUser store. The isOverseas flag fixed at construction
 * selects header names, request fields and JSON keys. A TwAccountConnect is bound in onCreate and
 * released in onDestroy, and it is told about logins and logouts; compareTokenTime reconciles a
 * token from another caller with the stored one and forwards it, skipping repeats through
 * lastSyncCoreToken.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.api.Api;
import cn.mellator.user.bean.SimInfo;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.Request;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;
import cn.mellator.user.util.SimCardUtil;
import cn.mellator.user.util.Util;

import com.quamedex.bases.device.Device;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.bases.system.SystemEnv;
import com.quamedex.bases.system.SystemProperties;
import com.quamedex.bases.utils.DFLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server replies count as successful only when their top-level "code" field is the string "0". Any
 * other value goes back to the caller as an error string; a missing field reaches the caller as ""
 * because optString returns an empty string.
 */
public class LoginServiceImpl implements ILoginServiceModel {

    private final static String TAG = "LoginServiceImpl";
    private final Context mContext;
    private final IUser mIUser;
    /**
     * Chooses between two server dialects. Overseas sends the token in a "D-T-F" header and reads
     * "expires_in"; mainland uses "Authorization" and "expiresIn", and adds caller and app fields
     * to some requests.
     */
    private boolean isOverseas;
    /**
     * Nulled in onDestroy, so every later use (onLogOut, parseLoginResultData, send2TWCore) checks
     * for null first, letting late HTTP callbacks skip it instead of failing.
     */
    private TwAccountConnect mTwAccountConnect;

    /**
     * Last token forwarded by send2TWCore. A token whose access and refresh strings both match it
     * is not sent again. It is held only in memory, so a new instance always forwards its first
     * token.
     */
    private Token lastSyncCoreToken;


    public LoginServiceImpl(Context context, boolean isOverseas, IUser user) {
        this.mContext = context;
        this.mIUser = user;
        this.isOverseas = isOverseas;
        // The connection is created with one of two region constants, matching the isOverseas
        // dialect used for the HTTP calls.
        mTwAccountConnect = new TwAccountConnect(isOverseas ? TwAccountConnect.OVERSEAS_ACCOUNT_WHAT : TwAccountConnect.MAINLAND_ACCOUNT_WHAT);
    }

    @Override
    public void onCreate() {
        // Paired with onDestroy, which unbinds and then nulls the field. The field is never
        // recreated, so calling onCreate again after onDestroy would throw a NullPointerException.
        mTwAccountConnect.bind(mContext);
    }

    @Override
    public void onDestroy() {
        mTwAccountConnect.unbind();
        mTwAccountConnect = null;
    }

    /**
     * Builds a JSON POST describing the calling app and the device and sends it to the QR-code
     * endpoint. On code "0" the caller gets the qrcode text, the code key later passed to
     * tryRequestLoginResult, and the expiry. If no package name can be resolved, the method only
     * logs and the caller gets no callback.
     */
    @Override
    public void getLoginQrCode(int type, String appKey, String packageName, LoginQrCodeResponse response) {
        if (response == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        // Outside a binder transaction getCallingUid returns this process's own uid. Callers with
        // an app uid (at or above FIRST_APPLICATION_UID) have the passed packageName replaced by
        // the name the package manager reports for their uid. System uids below that keep the
        // argument as given.
        int uid = Binder.getCallingUid();
        DFLog.d(TAG, "calling uid %s", uid);
        if (uid >= Process.FIRST_APPLICATION_UID) {
            packageName = mContext.getPackageManager().getNameForUid(uid);
        }
        if (!TextUtils.isEmpty(packageName)) {
            // The SHA-1 derived from the resolved package is sent as appSign next to the
            // caller-supplied appKey.
            String packageSign = Util.getSha1ByPackageName(mContext, packageName);
            DFLog.d(TAG, "packageName %s\n sha1 %s\n appKey %s\n", packageName, packageSign, appKey);

            // 获取SIM卡信息
            List<SimInfo> simList = SimCardUtil.querySimInfo(mContext);
            // simArray stays null when querySimInfo returns null, and cardList is then left out of
            // the body. An empty list still produces an empty JSON array, which is sent.
            JSONArray simArray = null;
            if (simList != null) {
                simArray = new JSONArray();
                for (SimInfo simInfo : simList) {
                    simArray.put(simInfo.transformJson());
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("cid", Device.INSTANCE.getUniqueId());
            // The "type" field goes only to the mainland server; overseas requests omit it.
            if (!isOverseas) {
                map.put("type", type);
            }
            map.put("appKey", appKey);
            map.put("appSign", packageSign);
            map.put("packageName", packageName);
            // supdCode is one of two fixed strings, picked by the SystemEnv check.
            map.put("supdCode", SystemEnv.isTopWaySystem() ? "TOPWAY" : "other");
            map.put("plat", Build.MODEL);
            // Width and height are joined with an "x", so a 1920 by 720 screen is sent as
            // "1920x720".
            map.put("resolution", Util.getScreenWidth(mContext) + "x" + Util.getScreenHeight(mContext));
            // Reads a system property with a fallback string, so sysVersion normally carries
            // either the property's value or that fallback.
            String twVersion = SystemProperties.get("ro.tw.version", "unKnow");
            if (twVersion != null) {
                map.put("sysVersion", twVersion);
            }
            if (simArray != null) {
                map.put("cardList", simArray);
            }
            DFLog.d(TAG, "getLoginQrCode url %s %s", Api.LOGIN_QRCORE_URL, new JSONObject(map));
            // Unlike the token and user-info requests, this request and the two email-login
            // requests ask for their callbacks on the main thread.
            Request request = new Request.Builder().method("POST")
                    .url(Api.LOGIN_QRCORE_URL)
                    .body(new JSONObject(map))
                    .callbackOnMainThread(true)
                    .callback(new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String entity) {
                            DFLog.d(TAG, "getLoginQrCode onSuccess %s", entity);
                            try {
                                JSONObject jsonObject = new JSONObject(entity);
                                String code = jsonObject.optString("code");
                                if ("0".equals(code)) {
                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                    // When code is "0" but "data" is absent, neither onGetQrCode
                                    // nor onError is called.
                                    if (dataJson != null) {
                                        String qrCode = dataJson.optString("qrcode");
                                        String codeKey = dataJson.optString("code");
                                        // optInt yields 0 when "expiresIn" is missing or not
                                        // numeric, so the caller can receive an expiry of 0.
                                        int expire = dataJson.optInt("expiresIn");
                                        response.onGetQrCode(qrCode, codeKey, expire);
                                    }
                                } else {
                                    response.onError(code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            DFLog.e(TAG, e, "onError");
                            try {
                                response.onError(e.getMessage());
                            } catch (RemoteException e1) {
                                DFLog.e(TAG, e1, "getLoginQrCode");
                            }
                        }
                    }).build();
            HttpUtils.get().request(request);
        } else {
            DFLog.e(TAG, "Cant not find package name by %s", uid);
        }
    }

    /**
     * Exchanges the stored refresh token for a new token pair. It fails at once, through
     * onGetTokenFailure, when there is no stored token or its access string is empty. The refresh
     * string itself is not checked before it is put in the URL.
     */
    @Override
    public void refreshToken(TokenRefreshResponse response) {
        if (response == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        Token token = mIUser.getTokenBean();
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            try {
                response.onGetTokenFailure("token is empty");
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "onGetTokenFailure");
            }
            DFLog.e(TAG, "token is empty");
            return;
        }
        DFLog.d(TAG, "refreshToken");

        // The base URL is followed directly by "refreshToken=", so the constant must already end
        // with the query separator. The refresh token is appended as-is.
        StringBuilder urlBuilder = new StringBuilder(Api.REFRESH_TOKEN_URL);
        urlBuilder.append("refreshToken=");
        urlBuilder.append(token.getRefreshToken());

        RequestOption option = RequestOption.getDefault();
        // The current access token authenticates the refresh call, in the header whose name
        // depends on the region.
        option.addRequestHeader(isOverseas ? "D-T-F" : "Authorization", token.getToken());

        Request request = new Request.Builder().method("GET")
                .url(urlBuilder.toString())
                .requestConfig(option)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String entity) {
                        DFLog.d(TAG, "refreshToken onSuccess");
                        try {
                            JSONObject jsonObject = new JSONObject(entity);
                            String code = jsonObject.optString("code");
                            if ("0".equals(code)) {
                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                if (dataJson != null) {
                                    // tokenTime is stamped with the local clock when the reply
                                    // arrives. compareTokenTime later uses it to decide which of
                                    // two tokens is newer.
                                    Token t = new Token();
                                    String tk = dataJson.optString("token");
                                    String rk = dataJson.optString("refresh_token");
                                    int expire = dataJson.optInt(isOverseas ? "expires_in" : "expiresIn");
                                    t.setToken(tk)
                                            .setExpireTime(expire)
                                            .setRefreshToken(rk)
                                            .setTokenTime(System.currentTimeMillis());
                                    // The token is saved before onGetToken runs, so a getTokenBean
                                    // call made from within the caller's handler already sees the
                                    // new pair.
                                    mIUser.saveTokenBean(t);
                                    response.onGetToken(t);
                                }
                            } else {
                                response.onGetTokenFailure(code);
                            }
                        } catch (Exception e) {
                            DFLog.e(TAG, e, "refreshToken onSuccess");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        DFLog.e(TAG, e, "refreshToken onError");
                        try {
                            // A LoginException from the HTTP layer is reported as the fixed code
                            // "CD004028" instead of its message, and it also triggers onLogOut.
                            // loginOut treats the same code as a successful logout.
                            response.onGetTokenFailure(e instanceof LoginException ? "CD004028" : e.getMessage());
                            if (e instanceof LoginException) {
                                onLogOut();
                            }
                        } catch (RemoteException e1) {
                            DFLog.e(TAG, e1, "refreshToken onError");
                        }
                    }
                }).build();
        HttpUtils.get().request(request);
    }

    @Override
    public void tryRequestLoginResult(String code, LoginResponse response) {
        if (response == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        DFLog.d(TAG, "tryRequestLoginResult %s", code);
        StringBuilder urlBuilder = new StringBuilder(Api.POLL_LOGIN_STATE_URL);
        urlBuilder.append("code=");
        urlBuilder.append(code);

        Request request = new Request.Builder().method("GET")
                .url(urlBuilder.toString())
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String entity) {
                        DFLog.d(TAG, "getLoginQrCode onSuccess");
                        parseLoginResultData(entity, response);
                    }

                    @Override
                    public void onError(Exception exception) {
                        DFLog.e(TAG, exception, "tryRequestLoginResult onError");
                        try {
                            response.onServerError(exception.getMessage());
                        } catch (RemoteException e1) {
                            DFLog.e(TAG, e1, "tryRequestLoginResult onServerError");
                        }
                    }
                }).build();
        HttpUtils.get().request(request);
    }

    /**
     * On code "0" with a data object, builds a Token stamped with the current time, saves it,
     * reports it to the caller and then to the connection. lastSyncCoreToken is not updated here,
     * so a later compareTokenTime carrying the same token will forward it once more.
     */
    private void parseLoginResultData(String response, LoginResponse callback) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            if ("0".equals(code)) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    String tk = dataJson.optString("token");
                    String rk = dataJson.optString("refresh_token");
                    // Same region-dependent expiry key as in refreshToken; a missing key gives 0.
                    int time = dataJson.optInt(isOverseas ? "expires_in" : "expiresIn");
                    Token token = new Token()
                            .setToken(tk)
                            .setExpireTime(time)
                            .setRefreshToken(rk)
                            .setTokenTime(System.currentTimeMillis());
                    mIUser.saveTokenBean(token);
                    callback.onLogin(token);
                    if (mTwAccountConnect != null) {
                        mTwAccountConnect.onLogin(token);
                    }
                }
            } else {
                callback.onServerError(code);
            }
        } catch (Exception e) {
            DFLog.e(TAG, e, "parseLoginResultData");
        }
    }

    /**
     * Fetches the profile for the stored token. Overseas sends only the device id in the query and
     * the token in the "D-T-F" header. Mainland resolves the calling package as getLoginQrCode
     * does, and sends appKey, appSign, packageName, cid and the token in the query plus the token
     * in the "Authorization" header.
     */
    @Override
    public void getUserInfo(String appKey, String packageName, LoginResponse response) {
        Token token = mIUser.getTokenBean();
        if (response == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            DFLog.e(TAG, "token is empty");
            try {
                response.onServerError("token is empty");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        StringBuilder builder = null;
        RequestOption option = RequestOption.getDefault();
        if (isOverseas) {
            builder = new StringBuilder(Api.QUERY_USER_INFO_URL);
            builder.append("cid=");
            builder.append(Device.INSTANCE.getUniqueId());
            option.addRequestHeader("D-T-F", token.getToken());
            DFLog.d(TAG, "D-T-F header set");
        } else {
            int uid = Binder.getCallingUid();
            DFLog.d(TAG, "calling uid %s", uid);
            if (uid >= Process.FIRST_APPLICATION_UID) {
                packageName = mContext.getPackageManager().getNameForUid(uid);
            }
            if (!TextUtils.isEmpty(packageName)) {
                builder = new StringBuilder(Api.QUERY_USER_INFO_URL);
                String packageSign = Util.getSha1ByPackageName(mContext, packageName);
                DFLog.d(TAG, "packageName %s\n sha1 %s\n appKey %s\n",
                        packageName, packageSign, appKey);

                option.addRequestHeader("Authorization", token.getToken());

                builder.append("appKey=");
                builder.append(appKey);

                builder.append("&");
                builder.append("appSign=");
                builder.append(packageSign);

                builder.append("&");
                builder.append("packageName=");
                builder.append(packageName);


                builder.append("&");
                builder.append("cid=");
                builder.append(Device.INSTANCE.getUniqueId());

                builder.append("&");
                builder.append("token=");
                builder.append(token.getToken());
            }
        }
        // builder stays null only on the mainland path when no package name resolves. The method
        // then returns without making a request or calling the response.
        if (builder == null) {
            return;
        }

        Request request = new Request.Builder().method("GET")
                .url(builder.toString())
                .requestConfig(option)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String entity) {
                        DFLog.d(TAG, "getUserInfo onSuccess %s", entity);
                        try {
                            JSONObject jsonObject = new JSONObject(entity);
                            String code = jsonObject.optString("code");
                            if ("0".equals(code)) {
                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                if (dataJson != null) {
                                    UserBean userInfo = new UserBean();
                                    // The two servers name fields differently. Overseas supplies
                                    // nickname, shortName and email; mainland supplies name; both
                                    // supply avatarUrl.
                                    if (isOverseas) {
                                        String userFacePath = dataJson.optString("avatarUrl");
                                        String userName = dataJson.optString("nickname");
                                        String shortName = dataJson.optString("shortName");
                                        String email = dataJson.optString("email");
                                        userInfo.setUserFacePath(userFacePath)
                                                .setShortName(shortName).setEmail(email)
                                                .setUserName(userName);
                                    } else {
                                        String userFacePath = dataJson.optString("avatarUrl");
                                        String userName = dataJson.optString("name");
                                        userInfo.setUserFacePath(userFacePath)
                                                .setUserName(userName);
                                    }
                                    // The user is stored before any callback runs. onGetUserJson
                                    // follows onGetUserInfo only when convert2Json returns a
                                    // non-null object.
                                    mIUser.saveUser(userInfo);
                                    response.onGetUserInfo(userInfo);
                                    JSONObject jsones = userInfo.convert2Json();
                                    if (jsones != null) {
                                        response.onGetUserJson(jsones.toString());
                                    }
                                }
                            } else {
                                response.onServerError(code);
                            }
                        } catch (Exception e) {
                            // Any parse or callback failure in the success path is reported as the
                            // string "-1". If even that call fails, the failure is only logged.
                            DFLog.e(TAG, e, "getUserInfo onSuccess");
                            try {
                                response.onServerError("-1");
                            } catch (RemoteException e1) {
                                DFLog.e(TAG, e1, "getUserInfo onServerError");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        DFLog.e(TAG, e, "getUserInfo onError");
                        try {
                            // As in refreshToken, a LoginException is reported as "CD004028" and
                            // also notifies the connection of a logout.
                            response.onServerError(e instanceof LoginException ? "CD004028" : e.getMessage());
                            if (e instanceof LoginException) {
                                onLogOut();
                            }
                        } catch (RemoteException e1) {
                            DFLog.e(TAG, e1, "getUserInfo onServerError");
                        }
                    }
                }).build();
        DFLog.d(TAG, "request %s", request);
        HttpUtils.get().request(request);
    }

    /**
     * Logs out on the server using the stored token in the region's header and the device id in
     * the query. The response may be null, and each use of it on the success path is guarded.
     */
    @Override
    public void loginOut(LogoutResponse response) {
        Token token = mIUser.getTokenBean();
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            DFLog.e(TAG, "token is empty %s", token);
            if (response != null) {
                try {
                    response.onLogoutFailure("token is empty");
                } catch (RemoteException e) {
                    DFLog.e(TAG, e, "onLogoutFailure");
                }
            }
            return;
        }

        StringBuilder builder = new StringBuilder(Api.LOGIN_OUT_URL);
        builder.append("cid=");
        builder.append(Device.INSTANCE.getUniqueId());
        RequestOption option = RequestOption.getDefault();
        option.addRequestHeader(isOverseas ? "D-T-F" : "Authorization", token.getToken());
        Request request = new Request.Builder().method("GET")
                .url(builder.toString())
                .requestConfig(option)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String entity) {
                        try {
                            DFLog.d(TAG, "loginOut success %s", entity);
                            JSONObject jsonObject = new JSONObject(entity);
                            String code = jsonObject.optString("code");
                            // Both "0" and "CD004028" count as logged out: the caller gets
                            // onLogoutSuccess and then the connection is told through onLogOut.
                            // Other codes only reach onLogoutFailure.
                            if ("0".equals(code) || "CD004028".equals(code)) {
                                if (response != null) {
                                    response.onLogoutSuccess();
                                }
                                onLogOut();
                            } else {
                                if (response != null) {
                                    response.onLogoutFailure(code);
                                }
                            }
                        } catch (Exception e) {
                            DFLog.e(TAG, e, "loginOut onSuccess");
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // In this branch onLogOut runs only when a response was supplied, because
                        // it sits inside the response null check.
                        if (response != null) {
                            try {
                                response.onLogoutFailure(exception instanceof LoginException ? "CD004028" : exception.getMessage());
                                if (exception instanceof LoginException) {
                                    onLogOut();
                                }
                            } catch (RemoteException e1) {
                                DFLog.e(TAG, exception, "loginOut onError");
                            }
                        }
                    }
                }).build();
        HttpUtils.get().request(request);
    }

    @Override
    public void getAccountLoginResult(String email, String code, String appKey, String packageName, LoginResponse response) {
        DFLog.d(TAG, "getAccountLoginResult %s %s", email, code);
        int uid = Binder.getCallingUid();
        DFLog.d(TAG, "calling uid %s", uid);
        if (uid >= Process.FIRST_APPLICATION_UID) {
            packageName = mContext.getPackageManager().getNameForUid(uid);
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String packageSign = Util.getSha1ByPackageName(mContext, packageName);
        DFLog.d(TAG, "packageName %s\n sha1 %s\n appKey %s\n", packageName, packageSign, appKey);

        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("verifyCode", code);
        map.put("cid", Device.INSTANCE.getUniqueId());
        map.put("appKey", appKey);
        map.put("appSign", packageSign);
        map.put("packageName", packageName);
        map.put("supdCode", SystemEnv.isTopWaySystem() ? "TOPWAY" : "other");
        map.put("plat", Build.MODEL);
        DFLog.d(TAG, "login param %s", new JSONObject(map));
        Request request = new Request.Builder().method("POST")
                .url(Api.ACCOUNT_LOGIN_URL)
                .body(new JSONObject(map))
                .callbackOnMainThread(true)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String entity) {
                        DFLog.d(TAG, "getAccountLoginResult onSuccess");
                        // The reply is handled exactly like a QR poll result, so a successful
                        // email login also saves the token and notifies the connection.
                        parseLoginResultData(entity, response);
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            response.onServerError(e.getMessage());
                        } catch (RemoteException e1) {
                            DFLog.e(TAG, e, "getAccountLoginResult onError");
                        }
                    }
                }).build();
        HttpUtils.get().request(request);
    }

    @Override
    public void getVerificationCode(String email, VerificationCodeResponse response) {
        DFLog.d(TAG, "getVerificationCode %s", email);
        Request request = new Request.Builder().method("GET")
                .url(Api.GET_VERIFY_CODE_URL + "email=" + email)
                .callbackOnMainThread(true)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String entity) {
                        try {
                            DFLog.d(TAG, "getVerificationCode success %s", entity);
                            JSONObject jsonObject = new JSONObject(entity);
                            String code = jsonObject.optString("code");
                            if ("0".equals(code)) {
                                if (response != null) {
                                    response.onSuccess();
                                }
                            } else {
                                if (response != null) {
                                    response.onError(code);
                                }
                            }
                        } catch (Exception e) {
                            DFLog.e(TAG, e, "getVerificationCode onSuccess");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        DFLog.e(TAG, e, "getVerificationCode onError");
                        try {
                            response.onError(e.getMessage());
                        } catch (RemoteException e1) {
                            DFLog.e(TAG, e1, "getVerificationCode onError");
                        }
                    }
                }).build();
        HttpUtils.get().request(request);
    }

    @Override
    public synchronized void compareTokenTime(UserBean user, Token token) {

        if (token != null) {
            Token currentToken = mIUser.getTokenBean();
            long tokenTime = token.getTokenTime();
            // Debug-only logging, because it makes extra package-manager lookups for the calling
            // uid.
            if (DFLog.DEBUG) {
                DFLog.d(TAG, "compareTokenTime this %s %s", mContext.getPackageName(), currentToken);
                DFLog.d(TAG, "compareTokenTime other %s %s", mContext.getPackageManager().getNameForUid(Binder.getCallingUid()), token);
            }
            if (currentToken == null || tokenTime > currentToken.getTokenTime()) {
				DFLog.d(TAG, "new token %s", token);
                mIUser.saveTokenBean(token);
                // A newer token with an empty access string still replaces the stored token, but
                // the user record is only overwritten when the access string is non-empty.
                if (!TextUtils.isEmpty(token.getToken())) {
                    mIUser.saveUser(user);
                }
            } else {
				DFLog.d(TAG, "no new token");
                token = currentToken;
            }
        }
        send2TWCore(token);
    }

    /**
     * Only notifies the connection; nothing in this method touches the token or user held by
     * mIUser.
     */
    private void onLogOut() {
        if (mTwAccountConnect != null) {
            mTwAccountConnect.onLoginOut();
        }
    }


    /**
     * Forwards a token to the connection unless it matches the last one sent. TextUtils.equals
     * treats two nulls as equal, so only a changed access or refresh string triggers a send.
     * Example: last {a, r} and new {a, r2} is sent, while a repeat of {a, r} is skipped.
     */
    private void send2TWCore(Token token) {
        try {
            DFLog.d(TAG, "last send2TWCore %s", lastSyncCoreToken);
            DFLog.d(TAG, "send2TWCore %s", token);
            if (token == null) {
                return;
            }
            if (lastSyncCoreToken == null ||
                    !TextUtils.equals(lastSyncCoreToken.getToken(), token.getToken()) ||
                    !TextUtils.equals(lastSyncCoreToken.getRefreshToken(), token.getRefreshToken())) {
				DFLog.d(TAG, "last sync token null or different, need to send");
                if (mTwAccountConnect != null) {
                    mTwAccountConnect.onLogin(token);
                }
                // Recorded only after a successful pass, so a token that failed to send is not
                // treated as already sent.
                lastSyncCoreToken = token;
            }
        } catch (Exception e) {
            // Any exception here, including one from the first onLogin, leads to a second onLogin
            // call, and lastSyncCoreToken is left unchanged.
            DFLog.e(TAG, e, "send2TWCore");
            if (mTwAccountConnect != null) {
                mTwAccountConnect.onLogin(token);
            }
        }
    }

	@Override
	public void requestAuth(String appKey, String packageName) {
		
	}
	
}
