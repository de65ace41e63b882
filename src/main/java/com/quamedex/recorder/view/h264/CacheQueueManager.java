/*
 * Queues incoming H.264 frames and hands them one at a time to a consumer at a paced rate on the
 * main looper. The callback from getIFrameCallBack drops frames until enough key frames are seen.
 * It then queues every frame and posts the first WHAT_PROCESS_DATA message. process() reschedules
 * itself with a delay set by the gap since the last tick and by the backlog, then passes the
 * oldest frame to mAdasFrameCallback. setAdasFrameCallback closes the key-frame gate again, so a
 * new consumer waits for fresh key frames.
 */
package com.quamedex.recorder.view.h264;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.serenegiant.usb.IFrameCallback;
import com.tencent.mars.xlog.DFLog;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 使用一个缓存队列平滑输出视频桢数据
 */
public class CacheQueueManager {
    private static CacheQueueManager instance;
    private IFrameCallback mAdasFrameCallback;
    /**
     * String literals are interned, so any code locking on the same literal shares this monitor.
     */
    String dataListLock = "110";
    private int count = 0;
    private int cruxCount = 0;
    /**
     * The gate opens once cruxCount exceeds this value. With 0 it opens on the first matching
     * frame; with 2, on the third.
     */
    private int filterCount = 0;
    /**
     * Never reset, so only one processing loop is ever started; after that, process() keeps it
     * running.
     */
    private boolean onlyOne=false;
    /**
     * A backlog above 5 frames drops the next delay to 0 so the queue drains.
     */
    public int CACHE_SIZE = 5;
    public int DATA_RATE = 39;
    private long lastTime = 0;
    public static final int WHAT_PROCESS_DATA = 1;
    private boolean isReady = false;

    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PROCESS_DATA) {
                process();

            }
        }
    };
    private IFrameCallback mFrameCallBack = new IFrameCallback() {
        @Override
        public void onFrame(byte[] data) {
            // A null frame before the gate opens throws inside isCruxData's try block and returns
            // false, so it is dropped here.
            if (!isCruxData(data)) {
                DFLog.d("无效侦");
                return;
            }


            if (data == null) {
                DFLog.d("空数据");
                return;
            }

            if(datalist==null){
                datalist=new LinkedList<>();
            }
            // The dataListLock string is the lock shared with the removal in process().
            synchronized (dataListLock) {
                datalist.add(data);
            }
            if(!onlyOne){
                onlyOne=true;
                mHandler.sendEmptyMessage(WHAT_PROCESS_DATA);
            }
        }
    };
    LinkedList<byte[]> datalist=new LinkedList<>();
    public static CacheQueueManager getInstance() {
        if (instance == null) {
            instance = new CacheQueueManager();
        }
        return instance;
    }

    private synchronized void process() {
        if(datalist==null){
            mHandler.sendEmptyMessageDelayed(WHAT_PROCESS_DATA, 1);
            return;
        }
        if (datalist != null && datalist.size() > 0) {
            long curr = System.currentTimeMillis();
            long ratSize = 0;
            // With DATA_RATE 39, a 150 ms gap since the last tick gives a 59 ms delay, and a queue
            // of 6 gives 0.
            if (lastTime != 0) {
                long tt = curr - lastTime;
                lastTime = curr;
                ratSize = DATA_RATE;
                if (tt > 100) {
                    ratSize = DATA_RATE + 20;
                    DFLog.d("延长间隔");
                }

                if (datalist.size() > CACHE_SIZE) {
                    DFLog.d("超过缓存上限" + datalist.size());
                    ratSize = 0;
                }
            } else {
                lastTime = curr;
            }
            // The next tick is queued before delivery, so the delay counts from this tick.
            mHandler.sendEmptyMessageDelayed(WHAT_PROCESS_DATA, ratSize);
            if (mAdasFrameCallback != null && datalist.size() > 0) {
                try {
                    synchronized (dataListLock) {
                        mAdasFrameCallback.onFrame(datalist.removeFirst());
                    }
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                    DFLog.d("NoSuchElementException "+datalist.size());
                    // Removing the pending tick ends the loop, and onlyOne stays true, so later
                    // frames do not start it again.
                    mHandler.removeMessages(WHAT_PROCESS_DATA);
                }
            } else {
                // With no consumer the frames are dropped, so the queue does not grow without end.
                synchronized (dataListLock) {
                    datalist.clear();
                }
                DFLog.d("cache mAdasFrameCallback == null");
            }

        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_PROCESS_DATA, 10);
        }

    }

    public IFrameCallback getIFrameCallBack() {
        return mFrameCallBack;
    }

    public void setAdasFrameCallback(IFrameCallback front) {
        cruxCount=0;
        isReady=false;
        mAdasFrameCallback = front;
    }

    public void setfilterCount(int count) {
        filterCount = count;
    }

    /**
     * Once ready, every frame passes. Before that, only frames longer than 5 bytes whose first
     * five bytes match the expected hex prefix are counted.
     */
    private boolean isCruxData(byte[] data) {
        if (isReady) {
            return true;
        }
        byte[] buffer5 = new byte[5];
        try {
            if (!isReady && data.length > 5) {
                System.arraycopy(data, 0, buffer5, 0, 5);
                String w = Utils.bytes2HexString(buffer5);
                if (w != null&&w.equals("0000000167")) {
                    DFLog.d("获取关键帧成功 " + cruxCount);
                    cruxCount++;
                    if (cruxCount > filterCount) {
                        isReady = true;

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isReady;
    }


}
