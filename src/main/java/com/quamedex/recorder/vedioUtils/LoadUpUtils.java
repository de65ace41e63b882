/*
 * Uploads recordings and images to a cloud drive as multipart HTTP posts and reports errors,
 * success and an integer progress through LoadUpDetailInterFace. A video goes up as chunk files
 * already present in compressDir, and all chunks are posted without waiting on one another. When
 * every chunk has answered with success, the callback that completes the set starts a merge
 * request. That request carries a cover frame taken from the local video, the chunk count and the
 * video's size in MB. Photos and other media go up as single uploads, but only after a
 * cloud-details query shows an active service and free space. Every request counts as successful
 * only on HTTP 200 with a body containing "code":"0".
 */
package com.quamedex.recorder.vedioUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.RecoverySystem;
import android.util.Log;

import cn.mellator.user.AccountManager;

import com.quamedex.bases.device.Device;
import com.quamedex.recorder.bean.CloundDetailsBean;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.bean.LoadUpFileBean;
import com.quamedex.recorder.bean.ResultBean;
import com.quamedex.recorder.jwtutils.JWT;
import com.quamedex.recorder.retrofit.ApiFactory;
import com.quamedex.recorder.retrofit.base.BaseResult;
import com.quamedex.recorder.standard.retrofit.callback.BaseCallback;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoadUpUtils {
    /**
     * Holds the chunk files read by loadup and the cover images written by saveBitmap; a chunk is
     * expected at index_fileName inside it.
     */
    private File compressDir = FileUtils.createDir("/compress");
    private Context context;
    private final String TAG="LoadUpUtils";
    /**
     * Receives every outcome; its methods are called from inside the network callbacks, not from
     * the thread that called loadup.
     */
    public LoadUpDetailInterFace loadUpDetailInterFace;

    public LoadUpUtils(Context context, LoadUpDetailInterFace loadUpDetailInterFace) {
        this.context = context;
        this.loadUpDetailInterFace = loadUpDetailInterFace;
    }

    /**
     * num is the last chunk index, so chunks 0 through num (num+1 files) must exist; the caller
     * returns at once while a new thread posts every chunk.
     */
    public void loadup(FileBean fileBean, int num, String path, String business, String uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: "+business);
                // One done flag per chunk, all false at first; every flag must turn true before
                // the merge can start.
                List<Boolean> uploadedList = new ArrayList<>();
                for (int a = 0; a<=num;a++){
                    uploadedList.add(false);
                }
                // message with progress
                List<Integer> progressList = new ArrayList<>();
                // Holds the latest progress of each chunk, which every listener sums to get an
                // overall figure.
                for (int a = 0; a<=num; a++){
                    progressList.add(0);
                }
                for (int i = 0; i <= num; i++) {
                    // Each chunk's listener keeps its own last reported total, so it reports only
                    // when the sum has grown since that listener last reported.
                    int[] oldProgress = {0};
                    File chunkFile = new File(compressDir.getPath() + "/" + i + "_" + fileBean.fileName);
                    Map map = new HashMap();
                    map.put("chunkNumber",String.valueOf(i));
                    map.put("fileName",fileBean.fileName);
                    map.put("business",business);
                    map.put("uid",uid);
                    int finalI = i;
                    // Each chunk goes as a part named file, with chunkNumber, fileName, business
                    // and uid as fields, and is sent with the cached account token.
                    OkHttpUtils.post_file(context, "file", "https://recorder.example/recorder/api/drive/shardingUpload",map, chunkFile, AccountManager.get().getCacheToken().getToken(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The chunk file is removed on failure as well, so after a failed
                            // upload that chunk is no longer on disk.
                            deleteFile(chunkFile.getPath());
                            Log.d("yzmyzm", "onFailure: "+call +" e"+e);
                            loadUpDetailInterFace.onError(e.getMessage(),fileBean.fileName);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Deleted before the body is checked, so the chunk is gone whatever
                            // the server answered.
                            deleteFile(chunkFile.getPath());
                            String result = response.body().string();
                            Log.d(TAG, "onResponse: "+result);
                            // A chunk that fails this check reports an error and keeps its false
                            // flag, so the merge for this file never starts.
                            if(response.code() ==200 && result.contains("\"code\":\"0\"")){
                                ResultBean resultBean=new Gson().fromJson(result,ResultBean.class);
                                // Parts answer on several threads: only the one that marks the last
                                // part done starts the merge.
                                synchronized (uploadedList) {
                                    uploadedList.set(finalI,true);
                                    if (!uploadedList.contains(false)) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passes num as the index, which vedioSynthesis
                                                // turns into the chunk count.
                                                vedioSynthesis(fileBean, num, path,business);
                                            }
                                        }).start();
                                    }
                                }
                                Log.d(TAG, "onResponse: "+finalI+"_"+fileBean.fileName);
                            } else {
                                loadUpDetailInterFace.onError(response.message(),fileBean.fileName);
                            }

                        }
                    }, new RecoverySystem.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            progressList.set(finalI, progress);
                            int totalProgress = 0;
                            for (int a = 0; a <= num; a++) {
                                totalProgress += progressList.get(a);
                            }
                            if (totalProgress > oldProgress[0]) {
                                // Maps the chunk phase onto 20–80 with truncating integer steps:
                                // two chunks at 100 each give 200/2 = 100, ×6 = 600, /10 = 60, +20
                                // = 80; at 50 and 0 they give 35.
                                loadUpDetailInterFace.onProgress(((totalProgress / (num + 1)) * 6) / 10 + 20);
                                oldProgress[0] = totalProgress;
                            }
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * 视频文件合成
     *
     * @param path 文件路径
     */
    public void vedioSynthesis(FileBean fileBean, int index, String path, String business) {
        // Last merge progress passed on, so only increases are reported.
        int[] oldProgress = {0};
        // The cover is named by the current time and saved in compressDir; if no frame could be
        // read, saveBitmap leaves an empty file and that file is what gets uploaded.
        String name = System.currentTimeMillis() + ".png";
        Bitmap bitmap = getLocalVideoBitmap(path);
        saveBitmap(name, bitmap);
        File coverFile = new File(compressDir.getPath() + "/" + name);
        // Size of the whole local video at path, in MB with two decimals.
        double fileSize = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
        Log.d("yzm", "run: " + fileSize + "Mb");
        String uid = "";
        // uid is the JWT subject of the cached token when logged in, otherwise empty.
        if (AccountManager.get().isLogin()) {
            JWT jwt = new JWT(AccountManager.get().getCacheToken().getToken());
            uid = jwt.getSubject().toString();
        }
        Map map = new HashMap();
        map.put("name", fileBean.fileName);
        // index is the last chunk index, so index+1 is the number of chunks the server should
        // join.
        map.put("index", String.valueOf(index + 1));
        map.put("business",business);
        map.put("fileSize", String.valueOf(fileSize));
        map.put("deviceId", Device.INSTANCE.getUniqueId());
        map.put("uid", uid);
        Log.d("yzm", "run: " + map);
        // The cover goes as a part named cover, alongside the merge fields and the cached token.
        OkHttpUtils.post_file(context, "cover", "https://recorder.example/recorder/api/drive/mergeFile", map, coverFile, AccountManager.get().getCacheToken().getToken(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("yzm", "onFailure: " + "call" + call + " e: " + e);
                loadUpDetailInterFace.onError(e.getMessage(), fileBean.fileName);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("yzm", "onResponse: " + result);
                if (response.code() == 200 && result.contains("\"code\":\"0\"")) {
                    // Only a confirmed merge deletes the local video and its cover; on error both
                    // stay on disk.
                    deleteFile(path);
                    deleteFile(coverFile.getPath());
                    loadUpDetailInterFace.onSuccess();
                } else {
                    loadUpDetailInterFace.onError(result,fileBean.fileName);
                }
            }
        }, new RecoverySystem.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (oldProgress[0] < progress){
                    // Merge progress fills 80–90: 50 reports 85 and 100 reports 90.
                    loadUpDetailInterFace.onProgress((progress /10)+80 );
                    oldProgress[0] = progress;
                }
            }
        });
    }

    /**
     * Uploads proceed only when the drive status is 1 or 2 and total minus used is positive;
     * otherwise an error naming the file is reported and nothing is sent.
     */
    public void loadUpPhoto(LoadUpFileBean loadUpFileBean) {
        ApiFactory.INSTANCE.getCloundDetails(new BaseCallback<BaseResult<CloundDetailsBean>>() {
            @Override
            public void onResponse(BaseResult<CloundDetailsBean> cloundDetailsBeanBaseResult) {
                CloundDetailsBean cloundDetailsBean = cloundDetailsBeanBaseResult.getData();
                if (cloundDetailsBean != null) {
                    if (cloundDetailsBean.getStatus() == 1 || cloundDetailsBean.getStatus() == 2){
                        if (cloundDetailsBean.getTotal() - cloundDetailsBean.getUsed() > 0) {
                            String path = loadUpFileBean.getPath();
                            double fileSize = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
                            File photoFile = new File(path);
                            Log.d("yzm", "run: " + fileSize + "Mb");
                            String uid = "";
                            if (AccountManager.get().isLogin()) {
                                JWT jwt = new JWT(AccountManager.get().getCacheToken().getToken());
                                uid = jwt.getSubject().toString();
                            }
                            Map map = new HashMap();
                            map.put("mediaType", "image");
                            // Size in MB with two decimals, computed before upload; it is 0 if the
                            // size could not be read.
                            map.put("fileSize", String.valueOf(fileSize));
                            map.put("deviceId", Device.INSTANCE.getUniqueId());
                            map.put("uid", uid);
                            Log.d("yzm", "run: " + map);
                            OkHttpUtils.post_file(context, "file", "https://recorder.example/recorder/api/drive/upload", map, photoFile, AccountManager.get().getCacheToken().getToken(), new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.d("yzm", "onFailure: " + call + "e :" + e);
                                    loadUpDetailInterFace.onError(e.getMessage(), loadUpFileBean.getName());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String result = response.body().string();
                                    if (response.code() == 200 && result.contains("\"code\":\"0\"")) {
                                        loadUpDetailInterFace.onSuccess();
                                    } else {
                                        loadUpDetailInterFace.onError(result, loadUpFileBean.getName());
                                    }
                                    Log.d("yzm", "onResponse: " + call + "response :" + result);
                                }
                            }, new RecoverySystem.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    // Photo progress is passed on unscaled, unlike the two video
                                    // phases.
                                    loadUpDetailInterFace.onProgress(progress);
                                }
                            });
                        } else {
                            loadUpDetailInterFace.onError("云盘空间不足", loadUpFileBean.getName());
                        }
                    }else {
                        loadUpDetailInterFace.onError("无云盘服务", loadUpFileBean.getName());
                    }
                } else {
                    // With no data in the reply, the server's message is forwarded as the error.
                    loadUpDetailInterFace.onError(cloundDetailsBeanBaseResult.getMsg(), loadUpFileBean.getName());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                loadUpDetailInterFace.onError(e.getMessage(), loadUpFileBean.getName());
            }
        });

    }

    /**
     * Callbacks for one upload; the second argument of onError receives the file name.
     */
    public interface LoadUpDetailInterFace {
        //一切操作失败时调起
        void onError(String error, String path);

        //整个过程成功时调起
        void onSuccess();

        //上传进度
        void onProgress(int progress);
    }

    /**
     * 获取视频缩略图
     *
     * @param url
     * @return
     */
    public static Bitmap getLocalVideoBitmap(String url) {
        // Returns null when url is null or setDataSource throws IllegalArgumentException, and the
        // retriever is released in every case; any other throwable, including one from release, is
        // rethrown as is, without wrapping.
        try {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                //根据文件路径获取缩略图
                Log.e("yzm", "getLocalVideoBitmap: "+url );
                if (url != null){
                    retriever.setDataSource(new File(url).getAbsolutePath());
                    //获取一帧图片
                    bitmap = retriever.getFrameAtTime();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
            return bitmap;
        } catch (Throwable thrown) {
            // release() 可能抛出受检异常，原样向上抛出
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void saveBitmap(String name, Bitmap bitmap) {
        // The output file is opened before the null check, so a null bitmap still leaves an empty
        // file at this path.
        File bitmapFile = new File(compressDir.getPath(), name);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
            if (null == bitmap) {
                return;
            }
            // Encoded as JPEG at quality 80 whatever the file name says.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.d("Save Bitmap", "The picture is save to your phone!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same quota check and single-file upload as loadUpPhoto, with the media type given
     * by the caller; it never calls loadUpDetailInterFace, so a failed upload, a full drive or an
     * inactive service reaches the log at most.
     */
    public void loadUpVoicePhoto(String path, String type) {
        ApiFactory.INSTANCE.getCloundDetails(new BaseCallback<BaseResult<CloundDetailsBean>>() {
            @Override
            public void onResponse(BaseResult<CloundDetailsBean> cloundDetailsBeanBaseResult) {
                CloundDetailsBean cloundDetailsBean = cloundDetailsBeanBaseResult.getData();
                if (cloundDetailsBean != null) {
                    if (cloundDetailsBean.getStatus() == 1 || cloundDetailsBean.getStatus() == 2) {
                        if (cloundDetailsBean.getTotal() - cloundDetailsBean.getUsed() > 0) {
                            Log.d("yzm", "loadUpVoicePhoto: " + path);
                            double fileSize = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
                            File photoFile = new File(path);
                            String uid = "";
                            if (AccountManager.get().isLogin()) {
                                JWT jwt = new JWT(AccountManager.get().getCacheToken().getToken());
                                uid = jwt.getSubject().toString();
                            }
                            Log.d("yzm", "run: " + fileSize + "Mb");
                            Map map = new HashMap();
                            map.put("mediaType", type);
                            map.put("fileSize", String.valueOf(fileSize));
                            map.put("deviceId", Device.INSTANCE.getUniqueId());
                            map.put("uid", uid);
                            Log.d("yzm", "run: " + map);
                            OkHttpUtils.post_file(context, "file", "https://recorder.example/recorder/api/drive/upload", map, photoFile, AccountManager.get().getCacheToken().getToken(), new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.d("yzm", "onResponse: " + e.getMessage());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String result = response.body().string();
                                    // Both branches log the same text; the success check changes
                                    // nothing else here.
                                    if (response.code() == 200 && result.contains("\"code\":\"0\"")) {
                                        Log.d("yzm", "onResponse: " + call + "response :" + result);
                                    }
                                    Log.d("yzm", "onResponse: " + call + "response :" + result);
                                }
                            }, new RecoverySystem.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除单个文件
     *
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        // Returns false for a missing path or a directory; otherwise returns what File.delete
        // returns.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
}
