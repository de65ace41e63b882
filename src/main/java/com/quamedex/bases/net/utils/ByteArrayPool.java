package com.quamedex.bases.net.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps returned byte arrays, up to a total size, to hand out again instead of allocating new
 * ones. When the total passes the limit, the arrays returned longest ago are dropped first.
 */
public class ByteArrayPool {

    private final List<byte[]> mBuffers = new ArrayList<>();
    private final int mSizeLimit;
    private int mSize;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    /**
     * The smallest kept array of at least the given length, or a new one.
     */
    public synchronized byte[] getBuf(int len) {
        int best = -1;
        for (int i = 0; i < mBuffers.size(); i++) {
            int length = mBuffers.get(i).length;
            if (length >= len && (best < 0 || length < mBuffers.get(best).length)) {
                best = i;
            }
        }
        if (best < 0) {
            return new byte[len];
        }
        byte[] buf = mBuffers.remove(best);
        mSize -= buf.length;
        return buf;
    }

    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffers.add(buf);
        mSize += buf.length;
        while (mSize > mSizeLimit) {
            mSize -= mBuffers.remove(0).length;
        }
    }
}
