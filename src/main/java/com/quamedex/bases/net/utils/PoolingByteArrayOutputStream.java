/*
 * Takes its first buffer, at least 256 bytes, from the pool. Whenever a write would overflow, it
 * swaps in a pool buffer of twice the needed size and returns the old one. close hands the last
 * buffer back and leaves the stream empty.
 */
package com.quamedex.bases.net.utils;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream whose buffers come from, and go back to, a {@link ByteArrayPool}.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int MIN_SIZE = 256;

    private final ByteArrayPool mPool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        // Passing zero avoids allocating a buffer that the next line replaces at once.
        super(0);
        mPool = pool;
        buf = pool.getBuf(Math.max(size, MIN_SIZE));
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        ensureCapacity(count + len);
        super.write(b, off, len);
    }

    @Override
    public synchronized void write(int b) {
        ensureCapacity(count + 1);
        super.write(b);
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= buf.length) {
            return;
        }
        // Asks for double the needed size. For example, 300 bytes held and 100 more written
        // request 800, and only the 300 bytes held are copied across.
        byte[] bigger = mPool.getBuf(capacity * 2);
        System.arraycopy(buf, 0, bigger, 0, count);
        mPool.returnBuf(buf);
        buf = bigger;
    }

    @Override
    public void close() {
        mPool.returnBuf(buf);
        // After close the stream holds an empty array, so it no longer touches the buffer it gave
        // back.
        buf = new byte[0];
        count = 0;
    }
}
