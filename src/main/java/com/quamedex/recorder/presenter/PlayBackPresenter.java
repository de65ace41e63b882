/*
 * Copies one file from the camera device into App.JPG_PATH. A read session is opened through
 * CmdManager, the file is fetched in 16 KB packets requested by index and written one after
 * another with RandomAccessFile, and the session is closed once the last packet is in. The
 * download blocks its calling thread until it finishes.
 */
package com.quamedex.recorder.presenter;

import com.quamedex.recorder.App;
import com.quamedex.recorder.base.BasePresenter;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.view.activity.PlaybackActivity;
import com.quamedex.recorder.view.iface.IPlayBackView;
import com.fvsm.camera.bean.DataPaket;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.util.LogUtils;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PlayBackPresenter extends BasePresenter<IPlayBackView, PlaybackActivity> {

    public PlayBackPresenter(IPlayBackView view, PlaybackActivity activity) {
        super(view, activity);
    }


    /**
     * An existing local file is left as it is and nothing is downloaded. When opening or reading
     * on the device, or writing the local copy, fails, the local file is deleted.
     */
    public void downloadFile(FileBean item) {
        DFLog.d("start download time=" + System.currentTimeMillis() + " item.fileName" + item.fileName);
        File file = null;
        RandomAccessFile ras = null;
        try {
            String path = App.JPG_PATH + item.fileName;
            file = new File(path);
            if (file.exists()) {
                LogUtils.e("文件已存在 " + path);
                return;
            }
            file.createNewFile();
            boolean isSuccess = CmdManager.getInstance().openReadFile(item.fileType, item.fileName);
            if (!isSuccess) {
                LogUtils.e("下载文件失败，打开错误 " + item.fileName);
                file.delete();
                return;
            }
            long length_k = CmdManager.getInstance().getReadFileLenght();
            // length_k is a byte count; length_kb is whole kilobytes, so length_kb / 16 counts the
            // full 16 KB packets.
            long length_kb = (length_k / 1024);
            long count = 0;
            // data is read in 16 KB packets; the last one may be shorter
            long endDataSize = length_k % 16384;
            // Example: 40000 bytes gives length_kb 39 and a remainder of 7232, so count = 39 / 16
            // + 1 = 3. A size of exactly 32768 bytes gives a remainder of 0 and count 2.
            if (endDataSize != 0) {
                count = (length_kb / 16) + 1;
            } else {
                count = (length_kb / 16);
            }

            DFLog.d("length_k " + length_k + " length_kb " + length_kb + " count " + count + " endDataSize " + endDataSize);
            ras = new RandomAccessFile(path, "rw");
            int p = 0;
            long offset = 0;
            for (long i = 0; i < count; i++) {
                long dataSize = 16384;
                // Every packet except the last is 16384 bytes; the last one is the remainder
                // unless the size divides evenly.
                if (i < (count - 1) || endDataSize == 0) {
                    dataSize = 16384;
                } else {
                    dataSize = endDataSize;
                }
                // The packet index p is sent to the device, not a byte offset.
                DataPaket paket = CmdManager.getInstance().getFileData(p, (int) dataSize);
                if (paket == null) {
                    LogUtils.e("下载失败,获取数据失败");
                    CmdManager.getInstance().closeReadFile();
                    ras.close();
                    file.delete();
                    return;
                }
                DFLog.d(" offset " + p + " paket.length " + paket.length);
                // The write position advances by the length the packet reports, not by the size
                // requested.
                ras.seek(offset);
                offset += paket.length;
                ras.write(paket.data);
                p++;
            }
            ras.close();
            CmdManager.getInstance().closeReadFile();
            DFLog.d("end download time=" + System.currentTimeMillis());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write ends the read session and leaves no partial copy, as a failed read does.
            if (ras != null) {
                CmdManager.getInstance().closeReadFile();
                try {
                    ras.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
        }
    }

    private String ridToString(int id) {
        return getActivity().getString(id);
    }

}
