/*
 * Stores each cache entry as one file in the root folder, named by the key's md5 string from
 * StringKt, so equal keys share a file. put writes an entry in a binary layout and get reads the
 * same layout back: a header count, each header as a name and value pair, then the data length and
 * the data bytes. Both methods are synchronized on the cache instance. A file that fails to read
 * or write is deleted, so the next get for that key is a miss.
 */
package com.quamedex.bases.ad;

import com.quamedex.bases.ext.StringKt;
import com.quamedex.bases.utils.DFLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link Cache} that keeps each entry in its own file of a folder, so entries outlive the
 * process. Headers with a null value are not kept.
 */
public class DiskBasedCache implements Cache {

    private static final String TAG = "DiskBasedCache";

    private final File mRootDir;

    public DiskBasedCache(File rootDir) {
        mRootDir = rootDir;
    }

    @Override
    public synchronized void initialize() {
        // A failed mkdirs is only logged; each later put then fails when it opens its file, and
        // that failure is logged and handled like any other write failure.
        if (!mRootDir.exists() && !mRootDir.mkdirs()) {
            DFLog.e(TAG, "cannot create %s", mRootDir);
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            Entry entry = new Entry();
            entry.responseHeaders = new LinkedHashMap<>();
            // The count comes first and the loop counts down from it, so a count of zero or less
            // gives an empty header map.
            for (int i = in.readInt(); i > 0; i--) {
                entry.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            // The array is sized from the stored length. A truncated file makes readFully throw,
            // and the catch below handles it.
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            DFLog.e(TAG, e, "read %s failed", file);
            // Deleting the unreadable file makes the next get a plain miss instead of the same
            // failure.
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (entry.responseHeaders != null) {
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                // Null names or values are dropped because writeUTF cannot write a null string.
                if (header.getKey() != null && header.getValue() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
        }
        // Null data is stored as zero bytes, so get returns an empty array for that entry rather
        // than null.
        byte[] data = entry.data == null ? new byte[0] : entry.data;
        File file = fileFor(key);
        // FileOutputStream truncates an existing file, so a put replaces the old entry for the
        // key.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(headers.size());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            DFLog.e(TAG, e, "write %s failed", file);
            file.delete();
        }
    }

    private File fileFor(String key) {
        return new File(mRootDir, StringKt.md5(key));
    }
}
