/*
 * Static file helpers. download streams an HTTP resource into folder/fileName on a new thread,
 * reporting whole-percent progress and then either complete or fail through FileDownloadInterface.
 * writeFileToSDCard writes or appends a byte buffer under external storage on its own thread, and
 * stringInertFile appends a string to a file on the calling thread. The two threaded methods
 * return before any I/O happens, so their callers learn the outcome only through the callback, or
 * not at all.
 */
package com.quamedex.recorder.appupgrade;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileOper {


    /**
     * 在指定的文件末尾插入数据
     *
     * @param sData   : 插入的数据
     * @param fInsert : 操作的文件
     * @return boolean : true　插入成功
     */
    public static boolean stringInertFile(String sData, File fInsert) {
        //初始化一个输出对象和一个处理缓冲区
        BufferedOutputStream bosFile = null;
        // getBytes uses the platform default charset, UTF-8 on Android.
        byte[] bBuf = sData.getBytes();
        //创建文件
        try {
            /**
             * 其中的FileOutputStream()函数可使用两个参数，第一个参数指定路径及要
             * 打开的文件名，另一个可选，boolean参数指定是否移除文件的内容，还是写入到
             * 文件的结尾,true为写入文件结尾
             */
            bosFile = new BufferedOutputStream(new FileOutputStream(fInsert, true));
            bosFile.write(bBuf);
        } catch (Exception e) {
            //异常的处理
            e.printStackTrace();
            // The result reflects only opening and writing; an error while closing is printed and
            // the method still returns true.
            return false;
        } finally {
            //最后对文件关闭
            if (null != bosFile) {
                try {
                    bosFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * @param url                        下载地址
     * @param folder                     保存的文件夹
     * @param fileName                   文件名称
     * @param mFileDownloadInterface     下载回调接口
     * @function 新开一个线程，下载到本地文件
     */
    public static void download(final String url, String folder, String fileName, FileDownloadInterface mFileDownloadInterface) {
        Runnable runnable = new Runnable() {
            private String savePath;

            @Override
            public void run() {
                try {
                    //创建连接对象
                    URL curl = new URL(url);
                    //创建连接
                    HttpURLConnection conn = (HttpURLConnection) curl.openConnection();
                    // Asking for identity encoding keeps the body uncompressed, so Content-Length
                    // counts the same bytes that are read below.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    //获取文件总长度
                    long length = conn.getContentLength();
                    //输入流
                    InputStream is = conn.getInputStream();

                    //判断文件目录是否存在
                    File file = new File(folder);
                    // The mkdirs result is ignored; if the folder cannot be made, opening the file
                    // below throws and fail is called.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //保存路径
                    savePath = folder + "/" + fileName;
                    File myFile = new File(savePath);
                    //输出流
                    FileOutputStream fos = new FileOutputStream(myFile);

                    //记录进度值的变量
                    long count = 0;
                    long lastProgress = 0;
                    //每次读取到的数据放到缓冲区
                    byte data[] = new byte[1024];
                    //每次读取到的数据长度
                    int n = 0;
                    //遍历读取
                    while ((n = is.read(data)) > 0) {
                        //记录进度
                        count += n;
                        // getContentLength gives -1 when unknown; then no progress is reported.
                        float progress = ((float) count / length) * 100;
                        // Progress is reported only when the whole percent changes: for a
                        // 2,000,000-byte file, after 25,000 bytes progress is 1.25 and the
                        // callback gets 1; further reads up to 40,000 bytes stay at 1 and report
                        // nothing.
                        if (length > 0 && (int) progress != lastProgress) {
                            Log.e("下载中", "当前进度:" + progress + length);
                            mFileDownloadInterface.progress((int) progress, count, length);
                        }
                        lastProgress = (int) progress;
                        //写入
                        fos.write(data, 0, n);
                    }
                    fos.close();
                    is.close();
                    Log.e("下载完成", "路径" + savePath);
                    //回调下载完成
                    mFileDownloadInterface.complete(savePath);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Both failure kinds report code 0 with the exception's message.
                    mFileDownloadInterface.fail(0, e.getMessage());
                } catch (IOException e) {
                    mFileDownloadInterface.fail(0, e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        //启动线程
        new Thread(runnable).start();
    }

    /**
     * 将数据保存到txt文件中
     *
     * @param buffer     文件内容
     * @param folder     保存路径
     * @param fileName   保存文件名称
     * @param append     是否继续写
     * @param isAutoLine 是否自动换行
     */
    public static synchronized void writeFileToSDCard(final byte[] buffer, final String folder, final String fileName, final boolean append, final boolean isAutoLine) {
        // The lock is held only while the thread is started; the writes run later on their own
        // threads, so two calls may write in either order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String state = Environment.getExternalStorageState();
                // Without mounted external storage nothing is written and no error is reported.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    String sdcardPath;
                    // 设置保存的路径
                    if (TextUtils.isEmpty(folder)) {
                        // An empty folder means the external storage root.
                        sdcardPath = Environment.getExternalStorageDirectory() + File.separator; // 存在SD卡根目录
                    } else {
                        sdcardPath = Environment.getExternalStorageDirectory() + File.separator + folder + File.separator;
                    }
                    // 判断目录是否存在
                    File tempFolder = new File(sdcardPath);
                    // If the directory is missing and cannot be created, the call gives up
                    // silently.
                    if (!tempFolder.exists() && !tempFolder.mkdirs()) {
                        return;
                    }

                    File file;
                    // An empty fileName falls back to app_log.txt in that directory.
                    if (TextUtils.isEmpty(fileName)) {
                        file = new File(sdcardPath + "app_log" + ".txt");
                    } else {
                        file = new File(sdcardPath + fileName);
                    }
                    FileOutputStream fos = null;
                    RandomAccessFile raf = null;
                    try {
                        // Append mode seeks to the current end and may add a newline; otherwise
                        // FileOutputStream truncates the file first and isAutoLine is not applied.
                        if (append) {
                            raf = new RandomAccessFile(file, "rw");
                            raf.seek(file.length());
                            raf.write(buffer);
                            if (isAutoLine) {
                                raf.write("\n".getBytes());
                            }
                        } else {
                            fos = new FileOutputStream(file);
                            fos.write(buffer);
                            fos.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (raf != null) {
                                raf.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }


}
