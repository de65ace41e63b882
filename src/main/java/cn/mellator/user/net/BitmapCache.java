/*
 * Two-level bitmap cache behind ImageLoader: an in-memory LRU bounded by bytes, over an on-disk
 * LRU store in the local image directory. Lookups try memory, then disk, and copy disk hits into
 * memory; stores go to memory and, when the key is absent on disk, also to disk as PNG. If the
 * disk store fails to open it stays null, and both paths skip it.
 */
package cn.mellator.user.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import cn.mellator.user.util.LocalData;

import com.quamedex.bases.utils.DFLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapCache implements ImageLoader.ImageCache {
    private static final String TAG = "BitmapCache";
    //10MB 缓存空间 磁盘存储总内存
    private static final int MAX_SIZE = 1024 * 1024 * 10;
    private LruCache<String, Bitmap> lruCache;
    private Context mContext;
    private DiskLruCache mDiskLruCache;

    public BitmapCache(Context context) {
        mContext = context;
        // One eighth of the max heap, counted in bytes because sizeOf counts bytes; a 256 MB heap
        // allows 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Pixel byte count, so eviction follows memory use rather than entry count.
                return value.getRowBytes() * value.getHeight();
            }
        };
        initDiskLruCache();
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (lruCache.get(url) != null) {
            DFLog.d(TAG, "内存中读取图片");
            return lruCache.get(url);
        } else {
            //LruCache 读取不到到磁盘存储读取
            try {
                if (mDiskLruCache != null && mDiskLruCache.get(url) != null) {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(url);
                    if (snapshot != null) {
                        Bitmap bitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Disk entries decode as RGB_565, two bytes per pixel with no alpha, even
                        // though they were written as PNG.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        InputStream inputStream = snapshot.getInputStream(0);
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        //再次缓存
                        if (bitmap != null) {
                            lruCache.put(url, bitmap);
                        }
                        DFLog.d(TAG, "存储中读取图片");
                        return bitmap;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCache.put(url, bitmap);
        //缓存磁盘存储
        try {
            // Existing disk entries are left untouched, so each key is written to disk only once.
            if (mDiskLruCache != null && mDiskLruCache.get(url) == null) {
                DiskLruCache.Editor editor = mDiskLruCache.edit(url);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
                mDiskLruCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the memory layer; disk entries remain and refill memory on later lookups.
     */
    public void evictAll() {
        lruCache.evictAll();
    }

    private void initDiskLruCache() {
        if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
            try {
                File diskCacheDir = LocalData.getLocalImageFile(mContext);
                // Version 1 and one value per entry (index 0 in reads and writes), capped at 10
                // MB.
                mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
