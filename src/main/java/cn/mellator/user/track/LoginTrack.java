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

    private final Object mObject = new Object();

    private void realReport(JSONObject object, RequestCallback<String> callback) {
        try {
            object.put("cid", Device.INSTANCE.getUniqueId());
            DFLog.d(TAG, "realReport %s", object.toString());
            HashMap map = new HashMap<>();
            map.put("zipStr", Util.compress(object.toString()));
            Request request = new Request.Builder().method("POST").url(Api.ACCOUNT_STATISTICS_URL).body(new JSONObject(map)).callback(callback).build();
            HttpUtils.get().request(request);
        } catch (Exception e) {
            DFLog.e(TAG, e, "realReport", new Object[0]);
        }
    }

    public LoginTrack(Application application, String packageName, boolean isOverseas) {
        this.mContext = application;
        this.mPackageName = packageName;
        this.mLocalData = new LocalData(isOverseas);
    }

    private HashMap<String, String> paramMap;

    @Override
    public void onLoginPage(int defaultLogin) {
        if (Api.ACCOUNT_STATISTICS_URL == null) {
            return;
        }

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
        if (Api.ACCOUNT_STATISTICS_URL == null || paramMap == null){
            return;
        }
        paramMap.put("actualLoginWay", String.valueOf(mode));
        paramMap.put("time", TimeUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        paramMap.put("loginStatus", "1");
        DFLog.d(TAG, "onLoginSuccess %s", mode);
    }


    @Override
    public void onLoginPageFinish() {
        synchronized (this.mObject) {
            if (paramMap == null) {
                DFLog.e(TAG, "paramMap is null", new Object[0]);
            } else {
                List<JSONObject> dataList = new ArrayList<JSONObject>();
                dataList.add(new JSONObject(paramMap));
                JSONObject object = new JSONObject();
                try {
                    object.put("list", new JSONArray(dataList));
                    DFLog.d(TAG, "onLoginPageFinish %s", object.toString());
                    realReport(object, new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            DFLog.d(LoginTrack.TAG, "online report onSuccess %s", s);
                            try {
                                // Report rejected by server: cache the data for a later retry
                                if (!"0".equals(new JSONObject(s).optString("code"))) {
                                    synchronized (LoginTrack.this.mObject) {
                                        for (JSONObject object2 : dataList) {
                                            String time = object2.optString("time", String.valueOf(System.currentTimeMillis()));
                                            DFLog.d(LoginTrack.TAG, "write file %s", object2.toString());
                                            FileUtils.writeDataToFile(LoginTrack.this.mLocalData.getTrackFile(LoginTrack.this.mContext).getAbsolutePath() + "/" + time, object2.toString(), false);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                DFLog.e(LoginTrack.TAG, e, "onLoginPageFinish onSuccess", new Object[0]);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            DFLog.e(LoginTrack.TAG, e, "online report onError", new Object[0]);
                            synchronized (LoginTrack.this.mObject) {
                                for (JSONObject object2 : dataList) {
                                    DFLog.d(LoginTrack.TAG, "write file %s", object2.toString());
                                    FileUtils.writeDataToFile(LoginTrack.this.mLocalData.getTrackFile(LoginTrack.this.mContext).getAbsolutePath() + "/" + System.currentTimeMillis(), object2.toString(), false);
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
            List<Pair<File, JSONObject>> trackList = new ArrayList<>();
            File trackFile = this.mLocalData.getTrackFile(this.mContext);
            DFLog.d(TAG, "begin upload cache track", new Object[0]);
            if (trackFile.exists() && trackFile.isDirectory()) {
                File[] listFiles = trackFile.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        String readFileByPath = FileUtils.readFileByPath(file.getAbsolutePath());
                        if (readFileByPath != null) {
                            try {
                                JSONObject object = new JSONObject(readFileByPath);
                                DFLog.d(TAG, "track cache data %s", object);
                                trackList.add(new Pair<>(file, object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (trackList.size() > 0) {
                JSONObject object2 = new JSONObject();
                try {
                    JSONArray jSONArray = new JSONArray();
                    for (Pair<File, JSONObject> pair : trackList) {
                        jSONArray.put(pair.second);
                    }
                    object2.put("list", jSONArray);
                    realReport(object2, new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            synchronized (LoginTrack.this.mObject) {
                                try {
                                    DFLog.d(LoginTrack.TAG, "offline report onSuccess %s", s);
                                    // Cached entries were accepted, so remove their files
                                    if ("0".equals(new JSONObject(s).optString("code"))) {
                                        for (Pair<File, JSONObject> pair2 : trackList) {
                                            boolean delete = ((File) pair2.first).delete();
                                            DFLog.d(LoginTrack.TAG, "%s %s", ((File) pair2.first).getPath(), Boolean.valueOf(delete));
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e2) {
                            synchronized (LoginTrack.this.mObject) {
                                DFLog.e(LoginTrack.TAG, e2, "offline report onError", new Object[0]);
                            }
                        }
                    });
                } catch (JSONException e2) {
                    DFLog.e(TAG, e2, "offline report onError", new Object[0]);
                }
            }
        }
    }
}
