/*
 * Retries requests whose response carries one specific error code. authenticate receives the
 * failed request and its response, and returns the request with a fresh token header, or null to
 * give up. Under one lock it checks the code and limits how often refreshes run. It reuses a token
 * refreshed earlier while more than five minutes remain, and otherwise refreshes synchronously
 * over HttpURLConnection and saves the result through UserMgr. The header name depends on the
 * region.
 */
package cn.mellator.user.net;

import android.text.TextUtils;

import cn.mellator.user.account.Region;
import cn.mellator.user.account.UserMgr;
import cn.mellator.user.api.Api;
import cn.mellator.user.bean.Token;
import com.quamedex.bases.net.request.Authenticator;
import com.quamedex.bases.net.request.Request;

import com.quamedex.bases.net.impl.NetworkResponse;
import com.quamedex.bases.net.request.HttpHeaderParser;
import com.quamedex.bases.net.utils.ByteArrayPool;
import com.quamedex.bases.net.utils.PoolingByteArrayOutputStream;
import com.quamedex.bases.utils.DFLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAuthenticator implements Authenticator {
    private static final String TAG = "TokenAuthenticator";
    private UserMgr mUserMgr;
    //区域
    private int mRegion;
    // 上次刷新时间
    private long lastAuthenticateTime;
    //刷新token的次数
    private int authenticateCounter = 0;

    private final Object mLock = new Object();
    /**
     * Token from the most recent refresh; null after a failed one. Read and written only inside
     * authenticate's lock.
     */
    private Token mNewToken;
    /**
     * Shared buffer pool reused across refresh responses by inputStreamToBytes.
     */
    private final ByteArrayPool mPool = new ByteArrayPool(4096);

    public TokenAuthenticator(UserMgr userMgr, int region) {
        mUserMgr = userMgr;
        mRegion = region;
    }

    //检查刷新次数是否频繁
    private boolean checkAuthenticateFrequencyNormal() {
        // Counts calls that arrive within 2 s of the previous one and resets on a longer gap; in a
        // burst, the 11th call reaches 10, is refused and resets the count.
        long curTime = System.currentTimeMillis();
        if (curTime - lastAuthenticateTime <= 2000) {
            authenticateCounter++;
        } else {
            authenticateCounter = 0;
        }
        DFLog.e(TAG, "authenticate count %s", authenticateCounter);
        lastAuthenticateTime = System.currentTimeMillis();
        if (authenticateCounter >= 10) {
            authenticateCounter = 0;
            return false;
        }
        return true;
    }

    /** 检查token是否有效 */
    private Request checkTokenIsRefresh(Request request) {
        DFLog.d(TAG, "checkTokenIsRefresh %s", mNewToken);
        if (mNewToken == null || TextUtils.isEmpty(mNewToken.getToken())) {
            return null;
        }

        long tokenTime = mNewToken.getTokenTime();
        long tokenExpireTime = mNewToken.getExpireTime();
        // tokenTime is in milliseconds and expireTime in seconds. Example: expires_in 7200 gives T
        // + 7,200,000 ms; minus five minutes, the token is reused until T + 6,900,000.
        long expireTime = tokenTime + tokenExpireTime * 1000;
        DFLog.d(TAG, "token expireTime %s", expireTime);
        DFLog.d(TAG, "current time %s", System.currentTimeMillis());
        //过期前5分钟重新获取Token
        expireTime = expireTime - 5 * 60 * 1000;
        if (expireTime > System.currentTimeMillis()) {
            DFLog.d(TAG, "token有效");
            // A concurrent request that failed before the refresh is retried with the token
            // already fetched, instead of refreshing again.
            request.requestOption().addRequestHeader(mRegion == Region.OVERSEAS ? "D-T-F" : "Authorization", mNewToken.getToken());
            return request;
        }
        return null;
    }

    /** 同步阻塞刷新token */
    public Request authenticate(Request request, NetworkResponse networkResponse) throws IOException {
        // The lock makes concurrent failures wait for one refresh and then see its token through
        // checkTokenIsRefresh.
        synchronized (mLock) {
            //解析networkResponse
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            boolean isNeedAuthenticate = false;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String code = jsonObject.optString("code");
                DFLog.d(TAG, "authenticate code %s", code);
                // Only this one response code triggers a refresh; any other code, or a body that
                // is not JSON, returns null so the failure stands.
                if("CD001005".equals(code)){
                    isNeedAuthenticate = true;
                }
            } catch (JSONException e) {
                DFLog.e(TAG, e, "authenticate");
                return null;
            }
            if(!isNeedAuthenticate){
                return null;
            }
            // The frequency check runs before the cached-token check, so a refused burst gets null
            // even when a valid token exists.
            if (!checkAuthenticateFrequencyNormal()) return null;
            //先检查本地token是否有效 重新申请的token有效
            Request authRequest = checkTokenIsRefresh(request);
            if (authRequest != null) return authRequest;
            //检查本地token 无效 重新刷新token
            DFLog.e(TAG, "开始刷新token %s", request);
            // Refreshes with the token stored in UserMgr, not with mNewToken.
            refreshToken(mUserMgr.getTokenBean());
            if (mNewToken == null || TextUtils.isEmpty(mNewToken.getToken())) {
                return null;
            } else {
                request.requestOption().addRequestHeader(mRegion == Region.OVERSEAS ? "D-T-F" : "Authorization", mNewToken.getToken());
                return request;
            }
        }
    }

    private void refreshToken(Token tokenBean) {
        // The refresh token is appended directly after the URL constant, which must therefore end
        // where a query parameter can start.
        StringBuilder stringBuilder = new StringBuilder(Api.REFRESH_TOKEN_URL)
                .append("refreshToken=").append(tokenBean.getRefreshToken());
        HttpURLConnection connection = null;
        try {
            URL url = new URL(stringBuilder.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.addRequestProperty("Origin-Flag", "car");
            // The current, rejected token is sent along with the refresh token.
            connection.addRequestProperty(mRegion == Region.OVERSEAS ? "D-T-F" : "Authorization", tokenBean.getToken());
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            DFLog.d(TAG, "refreshToken responseCode %s", responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                byte[] returnBuffer = inputStreamToBytes(connection.getInputStream(), connection.getContentLength());
                String refreshTokenResult = new String(returnBuffer, Charset.forName("UTF-8"));
                DFLog.d(TAG, "refresh token success");
                JSONObject jsonObject = new JSONObject(refreshTokenResult);
                String code = jsonObject.optString("code");
                if ("0".equals(code)) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        int expiresIn = jsonData.optInt("expires_in");
                        String refreshToken = jsonData.optString("refresh_token");
                        String newToken = jsonData.optString("token");
                        // The issue time is taken locally, so checkTokenIsRefresh computes expiry
                        // against the device clock.
                        mNewToken = new Token().setTokenTime(System.currentTimeMillis())
                                .setToken(newToken)
                                .setExpireTime(expiresIn)
                                .setRefreshToken(refreshToken);
                        //保存本地
                        mUserMgr.saveTokenBean(mNewToken);
                        DFLog.d(TAG, "拿到新的token");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            DFLog.e(TAG, e, "refreshToken");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on any failure: a non-200 status, a code other than "0", no data object, or an
        // exception. Clearing the token makes authenticate return null.
        mNewToken = null;
    }

    /**
     * Reads the whole body in pooled 1024-byte chunks into a stream sized from the content length;
     * the chunk returns to the pool and the stream closes in every case, and a null stream gives
     * null.
     */
    private byte[] inputStreamToBytes(InputStream inputStream, int contentLength) throws IOException {
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, contentLength);
        byte[] buffer = null;
        if (inputStream == null) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    DFLog.d("Error occurred when closing InputStream");
                }
            }
            mPool.returnBuf(buffer);
            bytes.close();
            return null;
        }
        try {
            buffer = mPool.getBuf(1024);
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    DFLog.d("Error occurred when closing InputStream");
                }
            }
            mPool.returnBuf(buffer);
            bytes.close();
        }
    }
}
