package com.quamedex.recorder.http;

import com.quamedex.recorder.vedioUtils.OkHttpUtils;
import com.tencent.mars.xlog.DFLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The upgrade server: which version of an app or of the camera firmware is the newest, and the
 * ADAS licence code. Calls block, so they run on the caller's worker thread. Every answer is
 * {"code":..,"msg":..,"data":..}; only code "0" is a success.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    public static final String BASE_URL = "http://upgrade.vendor.example";

    /**
     * params hold "package": an app's package name or the firmware version name. Success gives the
     * newest version held for it (versionCode 0 when there is none).
     */
    public static void requestGet(HashMap<String, String> params, RequestIFace iFace) {
        request("/upgrade/check", params, iFace);
    }

    /**
     * params hold the camera's "sn", "customid" and "version".
     */
    public static void getADASCode(HashMap<String, String> params, RequestIFace iFace) {
        request("/adas/code", params, iFace);
    }

    private static void request(String path, HashMap<String, String> params, RequestIFace iFace) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + path).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        int status;
        JSONObject json = null;
        String error;
        try (Response response = OkHttpUtils.getInstance().newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            DFLog.d(TAG, path + " " + response.code() + " " + body);
            status = response.code();
            error = response.message();
            if (response.isSuccessful()) {
                json = new JSONObject(body);
                error = json.optString("msg");
            }
        } catch (Exception e) {
            DFLog.e(TAG, path + " " + e);
            iFace.onFail(-1, String.valueOf(e.getMessage()));
            return;
        }
        if (json == null || !"0".equals(json.optString("code"))) {
            iFace.onFail(status, error);
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        iFace.onSuccess(data.optInt("versionCode"), data.optString("downloadAddress"),
                data.optString("desc"), data.optString("version"), data.optInt("fileSize"));
    }

    public interface RequestIFace {
        void onSuccess(int versionCode, String downloadAddress, String desc, String version, int fileSize);

        void onFail(int errorCode, String error);
    }
}
