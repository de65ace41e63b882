/*
 * Runs an upload queue that handles one file at a time. Callers bind, reach the service through
 * LoadUpBinder.getService and call addLoadUpList. The head of loadUpFileBeanList is the item in
 * progress, and adding starts it only when the list was empty. Photos (type 3) go straight to
 * LoadUpUtils. Other types need a login and a usable cloud disk; they are then downloaded through
 * VideoDownloadManager, split into 5 MiB parts and handed to LoadUpUtils. LoadUpUtils reports back
 * through the callbacks set in the constructor, which move names into successFileList or
 * failFileList, start the next item and broadcast update_progress, update_success or update_fail.
 */
package com.quamedex.recorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.mellator.user.AccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.recorder.App;
import com.quamedex.recorder.R;
import com.quamedex.recorder.bean.CloundDetailsBean;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.bean.LoadUpFileBean;
import com.quamedex.recorder.jwtutils.JWT;
import com.quamedex.recorder.retrofit.ApiFactory;
import com.quamedex.recorder.retrofit.base.BaseResult;
import com.quamedex.recorder.standard.retrofit.callback.BaseCallback;
import com.quamedex.recorder.user.IUserListener;
import com.quamedex.recorder.user.UserManager;
import com.quamedex.recorder.utils.ToastUtils;
import com.quamedex.recorder.vedioUtils.FileSizeUtil;
import com.quamedex.recorder.vedioUtils.FileUtils;
import com.quamedex.recorder.vedioUtils.LoadUpUtils;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.manager.VideoDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UpLoadService extends Service {

    private final String TAG = "UpLoadService";
    private File file = FileUtils.createDir("/compress");

    private LoadUpBinder loadUpBinder;
    private LoadUpUtils loadUpUtils;

    /**
     * Names whose upload failed. A name leaves this list when addLoadUpList queues it again.
     */
    private List<String> failFileList = new ArrayList<>();
    /**
     * Names uploaded by this instance plus names returned by the server in getAllLoadUp.
     */
    private List<String> successFileList = new ArrayList<>();
    /**
     * Upload queue; index 0 is the item currently being worked on, and every callback below reads
     * or removes that index.
     */
    private List<LoadUpFileBean> loadUpFileBeanList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread creating the service. what 1 shows
     * the "error" string from the message's Bundle as a toast; what 0 does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                     String msg1= msg.getData().getString("error");
                    ToastUtils.showToast(UpLoadService.this,msg1);
                    break;
            }
        }
    };


    public UpLoadService() {
        // LoadUpUtils is created here and keeps this listener, so every result it reports, and
        // every onError this class raises itself through loadUpDetailInterFace, comes back to
        // these three methods.
        loadUpUtils = new LoadUpUtils(this, new LoadUpUtils.LoadUpDetailInterFace() {
            @Override
            public void onProgress(int progress) {
                // Progress always applies to the head item; with an empty queue the report is
                // dropped.
                if (loadUpFileBeanList != null && loadUpFileBeanList.size() > 0) {
                    loadUpFileBeanList.get(0).setProgress(progress);
                    Log.d("yzmyzm", "progress: " + progress);
                    Intent intent = new Intent("update_progress");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onSuccess() {
                // The head is taken as the item that succeeded. Its name is recorded and removed,
                // and the next item starts only if one remains; for example [A, B] becomes [B] and
                // B starts.
                if (loadUpFileBeanList != null && loadUpFileBeanList.size() > 0) {
                    successFileList.add(loadUpFileBeanList.get(0).getName());
                    loadUpFileBeanList.remove(0);
                    if (loadUpFileBeanList.size() > 0) {
                        loadNext(loadUpFileBeanList.get(0));
                    }
                    Log.d("yzmyzm", "onSuccess: ");
                    Intent intent = new Intent("update_success");
                    sendBroadcast(intent);
                }

            }

            @Override
            public void onError(String error,String fileName) {
                // Errors for names no longer queued are ignored. On a match, that entry is moved to
                // failFileList; when it was the head, the next item starts.
                for(int i=0;i<loadUpFileBeanList.size();i++) {
                    Log.d("yzm", "onError: " + fileName);
                    if(loadUpFileBeanList.get(i).getName().equals(fileName)) {
                        failFileList.add(loadUpFileBeanList.get(i).getName());
                        loadUpFileBeanList.remove(i);
                        Log.d("yzm", "onError: " + fileName);

                        // Only the head's removal starts the next item. For example, with [A, B,
                        // C] an error for B gives [A, C] and A keeps running; an error for A gives
                        // [B, C] and B starts.
                        if(i==0&&loadUpFileBeanList!=null&&loadUpFileBeanList.size()>0) {
                            loadNext(loadUpFileBeanList.get(0));
                        }
                        Log.d("yzmyzm", "onError: " + error);
                        Intent intent = new Intent("update_fail");
                        sendBroadcast(intent);
                        // The error text goes through the handler, so the toast is shown on the
                        // handler's looper thread whatever thread reported it.
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("error", error);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                }

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above the channel must exist before startForeground can show a
        // notification; the notification id is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("UpLoadService")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            startForeground(1, notification);
        }
        // Off the main thread, so the two list requests in getAllLoadUp are not made on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllLoadUp();
            }
        }).start();


        // Each login fetches the server's uploaded-file lists again.
        UserManager.Companion.get().addUserListener(new IUserListener() {
            @Override
            public void onLogin(Token token) {
                Log.d(TAG, "onLogin: ");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getAllLoadUp();
                    }
                }).start();
            }

            @Override
            public void onLoginOut() {
                Log.d(TAG, "onLoginOut: ");
            }

            @Override
            public void onTokenRefresh(Token token) {

            }

            @Override
            public void onGetUid(String uid) {

            }

            @Override
            public void onGetUser(UserBean userBean) {

            }

            @Override
            public void initSuccess() {
                Log.d(TAG, "initSuccess: ");
            }

        });
        // onBind returns this field; onCreate runs before any bind, so it is set by then.
        loadUpBinder = new LoadUpBinder();

    }

    /**
     * Does nothing while logged out. Otherwise it asks for the uploaded names of both kinds,
     * "unlock" and "lock". On code "0", the whole returned list is appended to successFileList
     * unless all of it is already there, followed by an update_success broadcast. For example,
     * with successFileList holding [a] and a reply of [a, b], the list becomes [a, a, b].
     */
    private void getAllLoadUp() {
        if (!AccountManager.get().isLogin()) return;
        ApiFactory.INSTANCE.getLoadUpfile("unlock", new BaseCallback<BaseResult<List<String>>>() {
            @Override
            public void onResponse(BaseResult<List<String>> data) {
                if("0".equals(data.getCode())){
                    if(!successFileList.containsAll(data.getData())) {
                        successFileList.addAll(data.getData());
                        Intent intent = new Intent("update_success");
                        sendBroadcast(intent);
                        Log.d("yzm", "onResponse: unlock");
                    }
                    Log.d("yzm", "onResponse: unlock"+data);
                }
            }
        });
        ApiFactory.INSTANCE.getLoadUpfile("lock", new BaseCallback<BaseResult<List<String>>>() {
            @Override
            public void onResponse(BaseResult<List<String>> data) {
                if("0".equals(data.getCode())){
                    if(!successFileList.containsAll(data.getData())) {
                        successFileList.addAll(data.getData());
                        Intent intent = new Intent("update_success");
                        sendBroadcast(intent);
                        Log.d("yzm", "onResponse: lock");
                    }
                    Log.d("yzm", "onResponse: lock"+data);
                }
            }
        });
    }

    /**
     * Queues one file and broadcasts update_progress. The queue starts only when it was empty;
     * otherwise the item waits until the items before it finish or fail.
     */
    public void addLoadUpList(FileBean fileBean, String name, int videoType, String uid) {
        // Removes one occurrence so a retried name is not shown as failed while queued.
        if(failFileList.contains(name)) failFileList.remove(name);
        // The path slot holds the local copy a photo upload reads: the file list downloads photos
        // into App.JPG_PATH. uid is not kept; loadNext takes it from the cached token.
        LoadUpFileBean loadUpFileBean = new LoadUpFileBean(name, videoType, 0, App.JPG_PATH + name, fileBean);
        if (loadUpFileBeanList.size() > 0) {
            loadUpFileBeanList.add(loadUpFileBean);
        } else {
            loadUpFileBeanList.add(loadUpFileBean);
            loadNext(loadUpFileBean);
        }
        Intent intent = new Intent("update_progress");
        sendBroadcast(intent);
    }

    /**
     * Starts the given item by type: type 3 goes to the photo upload; every other type goes
     * through the cloud-disk check and the download. Failures go through onError, which matches
     * the queued item by comparing getName() with fileBean.fileName, so both names must be equal
     * for the item to leave the queue.
     */
    private void loadNext(LoadUpFileBean loadUpFileBean) {
        if (loadUpFileBean.getType() == 3) {
            // 缩略图上传
            loadUpPhoto(loadUpFileBean);
        } else {
            // 视频上传
            Log.d(TAG, "loadNext: "+loadUpFileBean.getFileBean());
            if (!AccountManager.get().isLogin()){
                loadUpUtils.loadUpDetailInterFace.onError("未登录",loadUpFileBean.getFileBean().fileName);
                return ;
            }
            // uid is the subject of the cached JWT. This value is used for the upload.
            String uid = new JWT(AccountManager.get().getCacheToken().getToken()).getSubject().toString();
            // The same uid is carried through the download into loadUpvedio and the final upload.
            loadVeido(loadUpFileBean.getFileBean(), loadUpFileBean.getType(), uid);
        }
    }

    /**
     * 下载云端详情
     *
     * @param mFileBean
     * @param type
     * @param uid
     */
    public void loadVeido(FileBean mFileBean, int type, String uid) {
        // Checks cloud disk state before downloading. Only code "0" with status 1 or 2 continues.
        // Otherwise, or when the request fails, the item fails, and the next one starts.
        ApiFactory.INSTANCE.getCloundDetails(new BaseCallback<BaseResult<CloundDetailsBean>>() {
            @Override
            public void onResponse(BaseResult<CloundDetailsBean> data) {
                // Code "0" means the details request succeeded; any other code reports the
                // server's message as the item's error.
                if (data.getCode().equals("0")) {
                    CloundDetailsBean details = data.getData();
                    if (details.getStatus() == 1 || details.getStatus() == 2) {
                        // 云盘可用
                        double surplusSize = (details.getTotal() - details.getUsed());
                        // The surplusSize computed above is free space, total minus used; for
                        // example total 100 and used 30 leaves 70. It is later compared directly
                        // with the downloaded file's size.
                        Log.d(TAG, "loadVeido: "+type);
                        // Downloads the file named in the FileBean; type is passed along, and type
                        // 3 results are not uploaded by the callbacks below.
                        VideoDownloadManager.getInstance().downloadFileThread(mFileBean.fileName,type, new IProgressBack() {

                            @Override
                            public void onFail(int s, String idStr) {
                                Log.d(TAG, "onFail: "+s+" s:"+idStr);
                                // s == 0 is passed on to the upload, with idStr as the local file
                                // path. Other codes fail the item, and the next one starts.
                                if (s == 0&&type!=3) {//视频下载报错
                                    loadUpvedio(type,idStr,mFileBean,uid,surplusSize);
                                } else if (s != 0) {
                                    loadUpUtils.loadUpDetailInterFace.onError(idStr, mFileBean.fileName);
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                // The cast binds before the division, so (int) 100.0f / 5 gives
                                // 20. A finished download therefore sets progress 20; later stages
                                // report their own values through onProgress above.
                                loadUpFileBeanList.get(0).setProgress((int) progress/5);
                                Intent intent = new Intent("update_progress");
                                sendBroadcast(intent);
                                Log.d(TAG, "onProgress: "+progress);
                            }

                            @Override
                            public void onSuccess(String fileName) {
                                // fileName here is the local path of the downloaded file, which is
                                // split and uploaded next.
                                if(type!=3) {
                                    loadUpvedio(type,fileName,mFileBean,uid,surplusSize);
                                }
                            }
                        });
                    } else {
                        loadUpUtils.loadUpDetailInterFace.onError("无云盘服务", mFileBean.fileName);
                    }
                } else {
                    loadUpUtils.loadUpDetailInterFace.onError(data.getMsg(), mFileBean.fileName);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                loadUpUtils.loadUpDetailInterFace.onError(e.getMessage(), mFileBean.fileName);
            }
        });
    }

    /**
     * Binding clients get the service itself from getService and call its public methods directly.
     */
    public class LoadUpBinder extends Binder implements LoadUpInterface {

        @Override
        public void lodaFile(String name) {

        }

        @Override
        public UpLoadService getService() {
            return UpLoadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return loadUpBinder;
    }

    /**
     * The superclass result is returned unchanged.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public interface LoadUpInterface {
        void lodaFile(String name);

        UpLoadService getService();
    }


    /**
     * Written by fileList as it splits and read in loadUpvedio right after; it holds the last part
     * number, that is, the part count minus one.
     */
    int lastPartIndex = 0;
    /**
     * Checks free space, maps the type to a lock value, splits the downloaded file and starts the
     * part upload. A file larger than surplusSize fails with "云盘空间不足" before any split.
     */
    private void loadUpvedio(int type,String fileName, FileBean fileBean,String uid,double surplusSize){
        String lock;
        // The size and surplusSize are compared with no conversion, so the size unit chosen here
        // and the cloud details' total and used must agree.
        double size = FileSizeUtil.getFileOrFilesSize(fileName, 3);
        Log.d("yzm1", "size: "+size);
        Log.d("yzm1", "surplusSize: "+surplusSize);
        if (size>surplusSize){  //上传文件大小大于 云盘剩余容量
            Log.d("yzm1", "size > surplusSize");
            loadUpUtils.loadUpDetailInterFace.onError("云盘空间不足",fileBean.fileName);
            return;
        }
        // Type 1 maps to "lock"; 0 and every other type map to "unlock", the same values
        // getAllLoadUp queries.
        if (type == 0) {
            lock = "unlock";
        } else if (type == 1) {
            lock = "lock";
        } else {
            lock = "unlock";
        }
        DFLog.e("fileName："+fileName);
        Log.d(TAG, "onSuccess: " + fileName);
        // 视频下载完成之后开始切割上传
        String dir = FileUtils.createDir("/compress").getPath();
        String name = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        List<String> list = null;
        try {
            // 5 * 1024 * 1024 = 5,242,880 bytes per part, so a 12 MiB file gives parts 0, 1 and 2,
            // and lastPartIndex 2. A split that fails (a missing or empty file, a write error)
            // fails the item, and the next one starts.
            list = fileList(this, fileBean.fileName, fileName, 5 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
            loadUpUtils.loadUpDetailInterFace.onError(e.getMessage(), fileBean.fileName);
            return;
        }
        // lastPartIndex is read only after fileList has returned, so it belongs to this file's
        // split.
        loadUpUtils.loadup(fileBean, lastPartIndex, fileName, lock, uid);
    }

    /**
     * Splits the file at fileName into parts of up to partSize bytes named "<number>_<name>" in
     * /compress, and returns their paths in order. It also records them in config.properties. Any
     * read or write error is thrown to the caller.
     */
    public List<String> fileList(Context context, String name, String fileName, int partSize) throws Exception {
        List<String> partFiles = new ArrayList<>();

        // 打开大文件输入流
        File largeFile = new File(fileName);
        // Throws FileNotFoundException when the file is missing; loadUpvedio catches it and fails
        // the item.
        FileInputStream inputStream = new FileInputStream(largeFile);

        // 创建分片文件输出目录
        File partFilesDir = FileUtils.createDir("/compress");
        // The same config.properties path is used for every split, so each call replaces the
        // previous record.
        FileOutputStream configFileStream = new FileOutputStream(new File(partFilesDir.getPath() + "/config.properties"));

        // One buffer of partSize bytes is reused for every part; only bytesRead bytes are written
        // each time, so with 5 MiB parts a 12 MiB file gives parts of 5, 5 and 2 MiB.
        byte[] buffer = new byte[partSize];
        int bytesRead;
        int partNumber = 0;
        Properties properties = new Properties();
        File partFile = null;
        while ((bytesRead = inputStream.read(buffer, 0, partSize)) != -1) {
            // 创建分片文件输出流
            String partFileName = partFilesDir.getPath() + "/" + partNumber+"_"+name;
            // Updated on every pass, so after the loop it equals the final part's number.
            lastPartIndex =partNumber;
            Log.d("yzm", "fileList  partNumber: "+partNumber);
            // Maps each part number, as a string, to its part path.
            properties.setProperty(""+partNumber,partFileName);
            partFile = new File(partFileName);
            FileOutputStream outputStream = new FileOutputStream(partFile);

            // 将读取到的数据写入分片文件中
            outputStream.write(buffer, 0, bytesRead);

            // 关闭分片文件输出流
            outputStream.close();

            // 将分片文件路径添加到列表中
            partFiles.add(partFileName);

            partNumber++;
        }
        // Stores the source file's own name under the key "name".
        properties.setProperty("name",largeFile.getName());
        properties.store(configFileStream, "ConfigFile");
        // 关闭大文件输入流
        inputStream.close();
        // partFile stays null when the first read returns -1, so an empty file throws
        // NullPointerException here, which loadUpvedio catches.
        Log.d("yzm", "fileList: 1"+partFile.getPath());
        Log.d("yzm", "fileList: "+partFilesDir);
        return partFiles;
    }

    /**
     * Photo items are handed to LoadUpUtils as the whole queue entry, using the App.JPG_PATH path
     * set in addLoadUpList.
     */
    public void loadUpPhoto(LoadUpFileBean loadUpFileBean) {
        loadUpUtils.loadUpPhoto(loadUpFileBean);
    }


    //获取上传的列表
    public List<LoadUpFileBean> getLoadUpFileBeanList() {
        // Returns the service's own list object, so callers see live queue changes and any change
        // they make alters the queue.
        return loadUpFileBeanList;
    }


    //获取成功的列表
    public List<String> getSuccessFileList() {
        // Returns the live list, not a copy.
        return successFileList;
    }

    //获取失败的列表
    public List<String> getFailFileList() {
        // Returns the live list, not a copy.
        return failFileList;
    }

    //创建通知渠道
    private void createNotificationChannel() {
        // Repeats the API 26 check so the method is safe to call from any path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "UpLoad Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    /**
     * The same id names the channel created above and the notification built in onCreate; the two
     * must match.
     */
    private static final String CHANNEL_ID = "UpLoadServiceChannel";
}
