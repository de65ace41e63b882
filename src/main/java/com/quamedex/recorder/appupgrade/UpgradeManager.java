/*
 * Drives the update flow for three targets: this app, a connected recorder device's firmware, and
 * another installed app. A check method sets upgradeType and the installed version, then
 * checkUpdate asks the server. The server's offer goes to the listener for that type, and update()
 * compares it with the installed version and shows a confirm dialog. On confirm, downFile fetches
 * the file into the SD card cache and reports progress to the listener and to a status-bar
 * notification through a main-thread handler. The finished file is then either installed as a
 * package or sent to the device by upgradeDev. The singleton, the static context and
 * currentApkInfo are shared state that every step reads or writes.
 */
package com.quamedex.recorder.appupgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.quamedex.recorder.R;
import com.quamedex.recorder.http.HttpRequest;
import com.quamedex.recorder.view.h264.Utils;
import com.fvsm.camera.iface.DevInfo;
import com.fvsm.camera.iface.IProgressBack;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.manager.DevUpgradeManager;
import com.fvsm.camera.util.CameraStateUtil;
import com.fvsm.camera.util.LogUtils;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class UpgradeManager
{
    /**
     * Message codes for the handler below: FAIL shows a toast of a String obj, and PROGRESS
     * updates the notification from an Integer obj.
     */
    public static final int FAIL = 0;
    public static final int COMPLETE = 1;
    public static final int PROGRESS = 2;
    /**
     * Values taken by upgradeType and stored as currentApkInfo's download id; every callback
     * branches on them, and toStateString maps them back to a title.
     */
    public static final int UPGRADE_TYPE_APP = 0;
    public static final int UPGRADE_TYPE_DEV = 1;
    public static final int UPGRADE_TYPE_AR = 2;
    //bugly
    public static final int UPGRADE_TYPE_APP_BUGLY = 3;
    /**
     * Lazily created by getInstance; mContext must be set through init first, because nearly every
     * method reads it.
     */
    private static UpgradeManager instance;
    private static Context mContext;
    private static String fileName;
    /**
     * Public, shared record of the current offer and download (version, sizes, progress, state),
     * read by toStateString and other callers.
     */
    public static DownloadApkBean currentApkInfo;
    //服务器提供的下载地址
    private String download_address = null;
    private String description = null;
    private int versionCode = 0;
    /**
     * Static notification objects built by initNotif; the handler skips notification updates while
     * manager is still null.
     */
    private static Notification.Builder notificationBuilder;
    private static NotificationManager manager;
    private static Notification notif;
    /**
     * Stays -1 until a check method runs; with -1 no type branch matches, so update skips the
     * version check and callbacks reach no listener.
     */
    private int upgradeType = -1;
    private String appFileName = "SMDriveRecorder.apk";
    private String devFileName = "cardvr_ota_img.bin";
    private String arFileName = "GDAR.apk";
    private String version = null;
    /**
     * For device and other-app checks, versionName and devVersionCode hold the installed version;
     * versionName is shown in the dialog title and devVersionCode is the value update compares
     * against.
     */
    private String versionName;
    private int devVersionCode;
    /**
     * One listener per upgrade type; each may be null, and every call site checks for null first.
     */
    private FileDownloadInterface mFileDownloadInterface = null;
    private FileDownloadInterface mDevUpgradeInterface = null;
    private FileDownloadInterface mArUpgradeInterface = null;

    /**
     * 此方法必须首先调用，再调用获取实例的方法
     */
    public static void init(Context context, String fileName)
    {
        // The stored context is later used for dialogs, toasts, notifications and startActivity,
        // so it must be able to host a dialog when update is reached.
        mContext = context;
        UpgradeManager.fileName = fileName;
        // getInstance assigns a fresh bean when it first builds the instance, so a bean created
        // here is replaced if init runs before the first getInstance.
        if (currentApkInfo == null)
        {
            currentApkInfo = new DownloadApkBean();
        }
    }

    /**
     * Builds the single instance on first call and also resets currentApkInfo at that moment.
     */
    public static UpgradeManager getInstance()
    {
        if (instance == null)
        {
            instance = new UpgradeManager();
            currentApkInfo = new DownloadApkBean();
        }
        return instance;
    }

    /**
     * Called from the dialog's confirm button before downFile, so the handler has a builder and
     * manager to update during the download.
     */
    private void initNotif()
    {
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(mContext);

        // Android O and later need a notification channel before a notification shows; the channel
        // is created and the builder bound to the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel("616", "upgrade", NotificationManager.IMPORTANCE_LOW);
            notificationBuilder.setChannelId("616");
            manager.createNotificationChannel(mChannel);
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
            .setTicker(mContext.getString(R.string.upgradeing_hint))
            .setContentInfo(mContext.getString(R.string.upgrade_downloading) + versionCode)
            .setOngoing(true).setContentTitle(mContext.getString(R.string.upgradeing_hint))
            .setContentText(description);
        // notif is the first snapshot posted by downFile; later progress updates rebuild from
        // notificationBuilder.
        notif = notificationBuilder.build();
    }

    public void setOnAppProgressChangeListener(FileDownloadInterface fileDownloadInterface)
    {
        mFileDownloadInterface = fileDownloadInterface;
    }

    public void setOnDevProgressChangeListener(FileDownloadInterface fileDownloadInterface)
    {
        mDevUpgradeInterface = fileDownloadInterface;
    }

    public void setOnArProgressChangeListener(FileDownloadInterface fileDownloadInterface)
    {
        mArUpgradeInterface = fileDownloadInterface;
    }

    /**
     * Records the server's offer in currentApkInfo and in the fields the dialog and downFile use,
     * then decides whether it is newer. The app compares with its own package versionCode, while
     * the device and other-app types compare with devVersionCode. For example, an offer of 12
     * against an installed 12 shows a toast, resets the state and returns false, while 13 opens
     * the dialog and returns true.
     */
    public boolean update(int versionCode, String download_address, String description, String version, int apkSize)
    {
        this.version = version;

        currentApkInfo.setVersionName(version);
        currentApkInfo.setDownloadPath(download_address);
        currentApkInfo.setVersionCode(versionCode);
        currentApkInfo.setApkDesc(description);
        currentApkInfo.setApkSize(apkSize);
        // Tags the record with the active type so toStateString can pick the matching title.
        currentApkInfo.setDownloadId(upgradeType);

        this.download_address = download_address;
        this.description = description;
        this.versionCode = versionCode;

        LogUtils.e("versionCode = " + versionCode + " " + getVersionCode());

        if (upgradeType == UPGRADE_TYPE_APP)
        {
            // check upgrade
            if (versionCode <= getVersionCode())
            {
                //当前没有需要更新的。
                Toast.makeText(mContext, mContext.getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                return false;
            }
        }
        else if (upgradeType == UPGRADE_TYPE_DEV)
        {
            if (versionCode <= devVersionCode)
            {
                //当前没有需要更新的。
                Toast.makeText(mContext, mContext.getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                return false;
            }
        }
        else if (upgradeType == UPGRADE_TYPE_AR)
        {
            DFLog.d("gdarguide", "服务器:versionCode " + versionCode + " 本地:versionCode " + devVersionCode);
            if (versionCode <= devVersionCode)
            {
                //当前没有需要更新的。
                Toast.makeText(mContext, mContext.getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                return false;
            }
        }
        showUpdateDialog(apkSize);
        return true;
    }

    /**
     * 弹框显示更新内容
     */
    private void showUpdateDialog(int apkSize)
    {

        // Without a context no dialog can be built, so the offer is dropped silently and the state
        // is left as it is.
        if (mContext == null)
        {
            return;
        }

        // 创建对话对象
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 绑定图标
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // 设置标题
        if (upgradeType == UPGRADE_TYPE_APP)
        {
            // The title shows installed -> offered version; for the app the installed name comes
            // from the package manager, and for other types it comes from the versionName field
            // set by the check method.
            builder.setTitle(getVersionName() + " -> " + version);
        }
        else if (upgradeType == UPGRADE_TYPE_DEV)
        {
            builder.setTitle(versionName + " -> " + version);
        }
        else if (upgradeType == UPGRADE_TYPE_AR)
        {
            builder.setTitle(versionName + " -> " + version);
        }
        builder.setMessage(description);
        // Not cancelable, so the dialog only closes through its two buttons; cancel resets the
        // state to NOT_DOWNLOAD and confirm starts the download.
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 判断SD卡是否已挂载
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    initNotif();
                    if (upgradeType == UPGRADE_TYPE_DEV && mDevUpgradeInterface != null)
                    {
                        // Device progress is split into two halves: download fills 0–50 and the
                        // transfer to the device fills 50–100, so the bar starts at 0 here.
                        mDevUpgradeInterface.progress(0f, 0, 0);
                    }
                    downFile(download_address, apkSize);
                }
                else
                {
                    Toast.makeText(mContext, mContext.getString(R.string.sdcard_prompt), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.dialog_btn_cancel),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                }
            });
        builder.create().show();
    }

    /**
     * 下载更新
     */
    public void downFile(String download_address, int apkSize)
    {
        // Marks the download as running and timestamps it before any file check, so a reused file
        // still passes through DOWNLOADING briefly.
        currentApkInfo.setState(DownloadApkBean.DOWNLOADING);
        currentApkInfo.setStartDownloadTime(System.currentTimeMillis());

        // manager is null if initNotif never ran, for example when downFile is called directly
        // rather than from the dialog.
        if (manager != null)
        {
            manager.notify(0, notif);
        }
        String fileName = Utils.getFileName(download_address);
        // The local file name comes from the URL, so the same URL always maps to the same cached
        // path, which makes the reuse check below possible.
        String localPath = CameraStateUtil.getSDCardCachePath() + fileName;
        currentApkInfo.setApkName(fileName);
        currentApkInfo.setDownloadPath(download_address);
        currentApkInfo.setLocalPath(localPath);
        File file = new File(localPath);
        //如果文件存在并且是完整文件，直接安装。
        if (file.exists() && file.length() == apkSize)
        {
            currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
            Log.e("文件已存在，直接安装", "complete = " + localPath + upgradeType);
            Message message = new Message();
            {
                // Reports 100 so the notification switches to its completed text even though
                // nothing was downloaded.
                message.what = PROGRESS;
                message.obj = 100;
            }
            handler.sendMessage(message);
            if (upgradeType == UPGRADE_TYPE_APP)
            {
                install(localPath);
            }
            else if (upgradeType == UPGRADE_TYPE_DEV)
            {
                //升级设备
                upgradeDev(localPath);
            }
            else if (upgradeType == UPGRADE_TYPE_AR)
            {
                install(localPath);
            }
            return;
        }
        // Downloads into the same cache directory and file name used for the reuse check; results
        // come back through the callbacks below.
        FileOper.download(download_address, CameraStateUtil.getSDCardCachePath(), fileName,
            new FileDownloadInterface()
            {
                @Override
                public void update(int versionCode, String download_address, String description, String version,
                    int apkSize)
                {

                }

                @Override
                public void progress(float downloadProgress, long downloadedFileSize, long apkSize)
                {
                    Log.e("UpgradeManager", "下载进度:" + downloadProgress + upgradeType);
                    currentApkInfo.setCurrentProgress(downloadProgress);
                    currentApkInfo.setDownloadedFileSize(downloadedFileSize);
                    // The callback's total size overwrites the size taken from the server offer.
                    currentApkInfo.setApkSize(apkSize);
                    // Reaching exactly 100 ends the running state; complete() resets it again.
                    if (downloadProgress == 100)
                    {
                        currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                    }
                    Message message = new Message();
                    {
                        message.what = PROGRESS;
                        // The cast truncates the fraction before the handler reads it, for example
                        // 45.7 becomes 45 in the notification.
                        message.obj = (int) downloadProgress;
                    }
                    handler.sendMessage(message);
                    if (upgradeType == UPGRADE_TYPE_APP)
                    {
                        if (mFileDownloadInterface != null)
                        {
                            mFileDownloadInterface.progress(downloadProgress, downloadedFileSize, apkSize);
                        }
                    }
                    else if (upgradeType == UPGRADE_TYPE_DEV)
                    {
                        if (mDevUpgradeInterface != null)
                        {
                            // Halved to fill 0–50 of the device bar; for example 80% downloaded
                            // shows as 40, and upgradeDev supplies the 50–100 half.
                            mDevUpgradeInterface.progress(downloadProgress / 2, 0, 0);
                            if (downloadProgress > 100)
                            {
                            }
                            else if (downloadProgress == 100)
                            {
                            }
                        }
                    }
                    else if (upgradeType == UPGRADE_TYPE_AR)
                    {
                        if (mArUpgradeInterface != null)
                        {
                            mArUpgradeInterface.progress(downloadProgress, downloadedFileSize, apkSize);
                        }
                    }
                }

                @Override
                public void fail(int errorCode, String error)
                {
                    currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                    if (upgradeType == UPGRADE_TYPE_APP)
                    {
                        if (mFileDownloadInterface != null)
                        {
                            // The caller receives the original error code but a localized
                            // download_failed text instead of the downloader's message.
                            mFileDownloadInterface.fail(errorCode,
                                mContext.getResources().getString(R.string.download_failed));
                        }
                    }
                    else if (upgradeType == UPGRADE_TYPE_DEV)
                    {
                        if (mDevUpgradeInterface != null)
                        {
                            mDevUpgradeInterface.fail(errorCode,
                                mContext.getResources().getString(R.string.download_failed));
                        }
                    }
                    else if (upgradeType == UPGRADE_TYPE_AR)
                    {
                        if (mArUpgradeInterface != null)
                        {
                            mArUpgradeInterface.fail(errorCode,
                                mContext.getResources().getString(R.string.download_failed));
                        }
                    }
                }

                @Override
                public void complete(String localPath)
                {
                    // Same end path as a reused cached file: reset the state, push 100 to the
                    // notification, then install the package or send the firmware, depending on
                    // upgradeType.
                    currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                    Log.e("下载完成Up", "complete = " + localPath + upgradeType);
                    Message message = new Message();
                    {
                        message.what = PROGRESS;
                        message.obj = 100;
                    }
                    handler.sendMessage(message);
                    if (upgradeType == UPGRADE_TYPE_APP)
                    {
                        install(localPath);
                    }
                    else if (upgradeType == UPGRADE_TYPE_DEV)
                    {
                        //升级设备
                        upgradeDev(localPath);
                    }
                    else if (upgradeType == UPGRADE_TYPE_AR)
                    {
                        install(localPath);
                    }
                }
            });
    }

    /**
     * Bound to the main looper, so download callbacks may come from any thread and the
     * notification and toast updates still run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case FAIL:
                Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case PROGRESS:
                // Progress can arrive before initNotif has run; in that case the notification is
                // not touched.
                if (manager == null)
                {
                    break;
                }
                // Every PROGRESS sender puts an Integer in obj; any other type would fail this
                // cast.
                int progress = (int) msg.obj;
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentInfo(progress + "%");
                // At 100 the notification is no longer ongoing, so the user can dismiss it, and it
                // shows the completed text instead of a percentage.
                if (progress == 100)
                {
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setContentInfo(mContext.getString(R.string.download_completed));
                }
                // Uses id 0, the same id downFile posted with, so this replaces that notification
                // instead of adding one.
                manager.notify(0, notificationBuilder.build());
                break;
            }
        }
    };

    /**
     * Sends the downloaded firmware to the device on the helper's thread; progress, failure and
     * completion reach only mDevUpgradeInterface.
     */
    public void upgradeDev(String localPath)
    {
        DevUpgradeManager.getInstance().sendFileToDevThread(localPath, new IProgressBack()
        {

            @Override
            public void onSuccess(String info)
            {
                // Only a check result of 244 goes on to startUpgrade; any other value is passed to
                // the listener as the failure code.
                int ret = DevUpgradeManager.getInstance().checkUpgradeFile();
                if (ret == 244)
                {
                    Log.e("校验成功",
                        "正在重启记录仪" + DevUpgradeManager.getInstance().startUpgrade());
                }
                else
                {
                    if (mDevUpgradeInterface != null)
                    {
                        mDevUpgradeInterface.fail(ret, "校验失败:" + ret);
                        Log.e("校验失败 ",
                            " " + UvcCamera.getInstance().cmd_fd_error);
                    }
                }
            }

            @Override
            public void onProgress(float progress)
            {
                if (mDevUpgradeInterface != null)
                {
                    // Maps transfer progress into 50–100 of the device bar; for example a raw 60
                    // shows as 80.
                    mDevUpgradeInterface.progress(progress / 2 + 50, 0, 0);
                }
                // The listener's complete is signalled from progress, not from onSuccess, and only
                // when the mapped value is exactly 98 (a raw 96). A sequence that skips that exact
                // float value never reports completion.
                if ((progress / 2 + 50) == 98 && mDevUpgradeInterface != null)
                {
                    mDevUpgradeInterface.complete(null);
                }
            }

            @Override
            public void onFail(int errCode, String error)
            {
                DFLog.d(" 发送固件到记录仪失败:" + error);
                if (mDevUpgradeInterface != null)
                {
                    mDevUpgradeInterface.fail(errCode, error);
                }
            }

        });

    }

    /**
     * Opens the system package installer for the file at localPath, using mContext to start the
     * activity.
     */
    public void install(String localPath)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N, file URIs cannot be shared with other apps, so a FileProvider content
        // URI with read permission is used; this authority must match the provider the app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(mContext, "com.quamedex.recorder.fileProvider",
                new File(localPath));
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        }
        else
        {
            intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Returns 0 when the package lookup fails, so any positive offered code then counts as newer
     * in update.
     */
    public int getVersionCode()
    {
        try
        {
            PackageInfo packageInfo = mContext.getPackageManager()
                .getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null on lookup failure, which would show as "null" in the dialog title.
     */
    public String getVersionName()
    {
        try
        {
            PackageInfo packageInfo = mContext.getPackageManager()
                .getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测是否升级APP
     */
    public void checkAppUpdate()
    {
        // Sets the type before the request so the server reply reaches mFileDownloadInterface; a
        // null package makes checkUpdate query this app's own package.
        upgradeType = UPGRADE_TYPE_APP;
        currentApkInfo.setDownloadId(UPGRADE_TYPE_APP);
        checkUpdate(null);
    }

    /**
     * 跟新设备
     */
    public void checkDevUpdate()
    {
        upgradeType = UPGRADE_TYPE_DEV;
        currentApkInfo.setDownloadId(UPGRADE_TYPE_DEV);
        // Reads the device's version again through CmdManager; its code is what update compares
        // the offer against.
        DevInfo devVersionInfo = CmdManager.getInstance().getDevVersionInfoAgain();
        String versionName = devVersionInfo.getVersionName();
        devVersionCode = devVersionInfo.getVersionCode();
        // The versionName field takes the device version string for the dialog title, while the
        // local versionName from DevInfo is sent to checkUpdate as the package parameter.
        this.versionName = CmdManager.getInstance().getDeviceVersionAgain();
        checkUpdate(versionName);
    }

    /**
     * 跟新高德
     */
    public void checkGDArUpdate()
    {
        upgradeType = UPGRADE_TYPE_AR;
        currentApkInfo.setDownloadId(UPGRADE_TYPE_AR);
        String devPackage = "com.autonavi.amapauto";
        // A null app-info result means the package is not installed, so the version falls back to
        // 0 and "0.0.0" and any positive offer counts as newer.
        HashMap<String, Object> appInfo = Utils.getAppInfo(mContext, devPackage);
        if (appInfo == null)
        {
            DFLog.d("gdarguide", "未安装高德");
            devVersionCode = 0;
            versionName = "0.0.0";
        }
        else
        {
            DFLog.d("gdarguide",
                "已安装高德 devVersionCode " + devVersionCode + " versionName " + versionName);
            // The map values are cast directly, so the versionCode entry must be an Integer and
            // versionName a String.
            devVersionCode = (int) appInfo.get("versionCode");
            versionName = (String) appInfo.get("versionName");
        }
        checkUpdate(devPackage);
    }

    /**
     * Marks the record as running and queries the server with a single "package" parameter. A null
     * argument means this app's own package, and any other value is sent as given. The reply goes
     * to the listener for the current upgradeType; update is not called from here.
     */
    public void checkUpdate(String devPackage)
    {
        currentApkInfo.setState(DownloadApkBean.DOWNLOADING);
        HashMap<String, String> map = new HashMap<>();
        if (devPackage == null)
        {
            map.put("package", "com.quamedex.recorder");
        }
        else
        {
            map.put("package", devPackage);
            DFLog.d(" devPackage " + devPackage);
        }

        HttpRequest.requestGet(map, new HttpRequest.RequestIFace()
        {

            @Override
            public void onSuccess(int versionCode, String downloadAddress, String desc, String version, int fileSize)
            {
                if (upgradeType == UPGRADE_TYPE_APP)
                {
                    if (mFileDownloadInterface != null)
                    {
                        mFileDownloadInterface.update(versionCode, downloadAddress, desc, version, fileSize);
                    }
                }
                else if (upgradeType == UPGRADE_TYPE_DEV)
                {
                    if (mDevUpgradeInterface != null)
                    {
                        mDevUpgradeInterface.update(versionCode, downloadAddress, desc, version, fileSize);
                    }
                }
                else if (upgradeType == UPGRADE_TYPE_AR)
                {
                    DFLog.d("gdarguide",
                        "请求服务器成功 version_code " + versionCode + " version " + version);
                    if (mArUpgradeInterface != null)
                    {
                        mArUpgradeInterface.update(versionCode, downloadAddress, desc, version, fileSize);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String error)
            {
                // A failed request ends the running state so a new check can start, then passes
                // the error unchanged to the matching listener.
                currentApkInfo.setState(DownloadApkBean.NOT_DOWNLOAD);
                if (upgradeType == UPGRADE_TYPE_APP)
                {
                    if (mFileDownloadInterface != null)
                    {
                        mFileDownloadInterface.fail(errorCode, error);
                    }
                }
                else if (upgradeType == UPGRADE_TYPE_DEV)
                {
                    if (mDevUpgradeInterface != null)
                    {
                        mDevUpgradeInterface.fail(errorCode, error);
                    }
                }
                else if (upgradeType == UPGRADE_TYPE_AR)
                {
                    DFLog.d("gdarguide", "请求服务器失败 errorCode" + errorCode + " error " + error);
                    if (mArUpgradeInterface != null)
                    {
                        mArUpgradeInterface.fail(errorCode, error);
                    }
                }
            }
        });
    }

    /**
     * 获取当前下载状态字符串
     */
    public String toStateString(Context context)
    {
        // Builds the progress text for the type stored in currentApkInfo; any id other than the
        // three types yields an empty string.
        String title = null;
        int downloadId = currentApkInfo.getDownloadId();
        switch (downloadId)
        {
        case UPGRADE_TYPE_APP:
            title = context.getString(R.string.app_name);
            break;
        case UPGRADE_TYPE_DEV:
            title = context.getString(R.string.record_dev);
            break;
        case UPGRADE_TYPE_AR:
            title = context.getString(R.string.gaode_apk);
            break;
        }
        if (title == null)
        {
            return "";
        }
        // Sizes are divided by 1024 twice to give megabytes, shown with two decimals.
        DecimalFormat df = new DecimalFormat("0.00");
        String downloadedFileSize = df.format(currentApkInfo.getDownloadedFileSize() / 1024L / 1024L);
        String apkSize = df.format(currentApkInfo.getApkSize() / 1024L / 1024L);
        String progressText = String.format(context.getString(R.string.ar_download_progress_tips), title,
            downloadedFileSize, apkSize, currentApkInfo.getCurrentProgress() + "");
        // The percent sign is appended after formatting, so the resource string only supplies the
        // title, sizes and progress number.
        progressText += "%";
        return progressText;
    }
}
