/*
 * Records one login attempt per login page visit and reports it to a statistics endpoint, caching
 * records on disk when the report fails. onLoginPage starts a record in paramMap, onLoginSuccess
 * updates it and onLoginPageFinish sends it. A rejected or failed send writes each record as a
 * JSON file in the track directory. run later reads all cached files, sends them as one batch and
 * deletes them once the server answers with code "0". Both sending paths and their callbacks touch
 * the track directory only while holding mObject.
 */
package cn.mellator.user.track;

import android.app.Application;
import android.util.Pair;

import cn.mellator.user.api.Api;
import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.Request;
import cn.mellator.user.util.FileUtils;
import cn.mellator.user.util.LocalData;
import cn.mellator.user.util.TimeUtil;
import cn.mellator.user.util.Util;

import com.quamedex.bases.device.Device;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTrack extends ITrack {
    private static final String TAG = "LoginTrack";

    private Application mContext;

    private LocalData mLocalData;

    private String mPackageName;

    /**
     * Lock that keeps writing failed records apart from reading or deleting cached ones.
     */
    private final Object mObject = new Object();

    /**
     * Adds the device id as "cid" to the given object itself. It then sends the whole JSON,
     * compressed by Util.compress, as the single field "zipStr" in a POST body. Any exception is
     * only logged; this method does not call the callback itself.
     */
    private void realReport(JSONObject object, RequestCallback<String> callback) {
        try {
            object.put("cid", Device.INSTANCE.getUniqueId());
            DFLog.d(TAG, "realReport %s", object.toString());
            HashMap map = new HashMap<>();
            map.put("zipStr", Util.compress(object.toString()));
            Request request = new Request.Builder().method("POST").url(Api.ACCOUNT_STATISTICS_URL).body(new JSONObject(map)).callback(callback).build();
            HttpUtils.get().request(request);
        } catch (Exception e) {
            DFLog.e(TAG, e, "realReport");
        }
    }

    public LoginTrack(Application application, String packageName, boolean isOverseas) {
        this.mContext = application;
        this.mPackageName = packageName;
        this.mLocalData = new LocalData(isOverseas);
    }

    /**
     * Current record, created by onLoginPage and null until the first page is recorded. All values
     * are strings: loginStatus "0" or "1", the default and actual login ways, the package name and
     * a formatted time.
     */
    private HashMap<String, String> paramMap;

    @Override
    public void onLoginPage(int defaultLogin) {
        // Without a statistics URL nothing is tracked, and paramMap keeps whatever it held before.
        if (Api.ACCOUNT_STATISTICS_URL == null) {
            return;
        }

        // A fresh map replaces any previous record, so only the latest page visit is reported.
        // actualLoginWay stays "0" until onLoginSuccess overwrites it.
        paramMap = new HashMap<>();
        paramMap.put("loginStatus", "0");
        paramMap.put("packageName", mPackageName);
        paramMap.put("defaultLoginWay", String.valueOf(defaultLogin));
        paramMap.put("actualLoginWay", "0");
        String format = TimeUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        paramMap.put("time", format);
        DFLog.d(TAG, "onLoginPage %s", paramMap);
    }

    @Override
    public void onLoginSuccess(int mode) {
        // Without an earlier onLoginPage there is no record to update, so the success is dropped.
        if (Api.ACCOUNT_STATISTICS_URL == null || paramMap == null){
            return;
        }
        paramMap.put("actualLoginWay", String.valueOf(mode));
        // The time is overwritten with the moment of success, so the record carries the time of
        // its last event.
        paramMap.put("time", TimeUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        paramMap.put("loginStatus", "1");
        DFLog.d(TAG, "onLoginSuccess %s", mode);
    }


    @Override
    public void onLoginPageFinish() {
        // paramMap is not cleared after reporting, so a second call without a new onLoginPage
        // sends the same record again.
        synchronized (this.mObject) {
            if (paramMap == null) {
                DFLog.e(TAG, "paramMap is null");
            } else {
                List<JSONObject> dataList = new ArrayList<JSONObject>();
                // The single record is sent in the same {"list": [...]} shape that run uses for
                // the cached batch.
                dataList.add(new JSONObject(paramMap));
                JSONObject object = new JSONObject();
                try {
                    object.put("list", new JSONArray(dataList));
                    DFLog.d(TAG, "onLoginPageFinish %s", object.toString());
                    realReport(object, new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            DFLog.d(LoginTrack.TAG, "online report onSuccess %s", s);
                            // A body that is not JSON throws JSONException, which is only logged,
                            // so the record is not cached in that case.
                            try {
                                // Report rejected by server: cache the data for a later retry
                                if (!"0".equals(new JSONObject(s).optString("code"))) {
                                    synchronized (LoginTrack.this.mObject) {
                                        for (JSONObject record : dataList) {
                                            // Files are named by the record's formatted time, to
                                            // the second. Because append is false, two records
                                            // from the same second go to one file and the later
                                            // replaces the earlier. The fallback to milliseconds
                                            // applies only when the record has no time.
                                            String time = record.optString("time", String.valueOf(System.currentTimeMillis()));
                                            DFLog.d(LoginTrack.TAG, "write file %s", record.toString());
                                            FileUtils.writeDataToFile(LoginTrack.this.mLocalData.getTrackFile(LoginTrack.this.mContext).getAbsolutePath() + "/" + time, record.toString(), false);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                DFLog.e(LoginTrack.TAG, e, "onLoginPageFinish onSuccess");
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            DFLog.e(LoginTrack.TAG, e, "online report onError");
                            synchronized (LoginTrack.this.mObject) {
                                for (JSONObject record : dataList) {
                                    DFLog.d(LoginTrack.TAG, "write file %s", record.toString());
                                    // On a transport error the file is named by the current
                                    // milliseconds instead of the record's time.
                                    FileUtils.writeDataToFile(LoginTrack.this.mLocalData.getTrackFile(LoginTrack.this.mContext).getAbsolutePath() + "/" + System.currentTimeMillis(), record.toString(), false);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        synchronized (this.mObject) {
            // Each entry keeps the file next to its parsed content, so a success deletes only the
            // files that were actually sent.
            List<Pair<File, JSONObject>> trackList = new ArrayList<>();
            File trackFile = this.mLocalData.getTrackFile(this.mContext);
            DFLog.d(TAG, "begin upload cache track");
            if (trackFile.exists() && trackFile.isDirectory()) {
                File[] listFiles = trackFile.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        String fileText = FileUtils.readFileByPath(file.getAbsolutePath());
                        // readFileByPath gives an empty string, not null, for an empty or missing
                        // file. That text fails JSON parsing and is skipped, and its file stays on
                        // disk.
                        if (fileText != null) {
                            try {
                                JSONObject object = new JSONObject(fileText);
                                DFLog.d(TAG, "track cache data %s", object);
                                trackList.add(new Pair<>(file, object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Nothing is sent when no cached file parsed.
            if (trackList.size() > 0) {
                JSONObject report = new JSONObject();
                try {
                    JSONArray list = new JSONArray();
                    for (Pair<File, JSONObject> pair : trackList) {
                        list.put(pair.second);
                    }
                    report.put("list", list);
                    realReport(report, new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            synchronized (LoginTrack.this.mObject) {
                                // Any other code, or a body that is not JSON, leaves every cached
                                // file in place for the next run.
                                try {
                                    DFLog.d(LoginTrack.TAG, "offline report onSuccess %s", s);
                                    // Cached entries were accepted, so remove their files
                                    if ("0".equals(new JSONObject(s).optString("code"))) {
                                        for (Pair<File, JSONObject> cached : trackList) {
                                            // The delete result is only logged, so a file that
                                            // fails to delete is sent again on the next run.
                                            boolean delete = cached.first.delete();
                                            DFLog.d(LoginTrack.TAG, "%s %s", cached.first.getPath(), delete);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed batch leaves all files in place for a later run.
                            synchronized (LoginTrack.this.mObject) {
                                DFLog.e(LoginTrack.TAG, e, "offline report onError");
                            }
                        }
                    });
                } catch (JSONException e) {
                    DFLog.e(TAG, e, "offline report onError");
                }
            }
        }
    }
}
