package cn.mellator.user.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A size-bounded cache of files in one folder. Each entry is a key with valueCount values, stored
 * as the files "key.0", "key.1", …; the key must be a valid file name (BitmapCache uses MD5 hex).
 * An edit writes to ".tmp" files, which commit() moves into place; then the least recently read
 * or written entries are removed until the folder holds at most maxSize bytes. A change of
 * appVersion or valueCount empties the cache.
 */
public final class DiskLruCache {
    private static final String VERSION_FILE = "cache.version";
    private static final String TMP = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        String version = appVersion + " " + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        if (!version.equals(read(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            try (OutputStream out = new FileOutputStream(versionFile)) {
                out.write(version.getBytes("UTF-8"));
            }
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return new String(data, 0, Math.max(n, 0), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * The entry's values, or null when the entry is not fully written.
     */
    public synchronized Snapshot get(String key) throws IOException {
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = valueFile(key, i);
            if (!files[i].isFile()) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            file.setLastModified(now);
        }
        return new Snapshot(files);
    }

    /**
     * An editor for the entry; its values replace the old ones on commit().
     */
    public synchronized Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    /**
     * Entries are written through on commit(), so nothing is left to write.
     */
    public synchronized void flush() throws IOException {
    }

    public boolean isClosed() {
        return !directory.isDirectory();
    }

    private synchronized void trimToSize() {
        File[] files = directory.listFiles((dir, name) -> !name.equals(VERSION_FILE) && !name.endsWith(TMP));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        List<File> oldestFirst = new ArrayList<>(Arrays.asList(files));
        oldestFirst.sort(Comparator.comparingLong(File::lastModified));
        for (File file : oldestFirst) {
            if (size <= maxSize) {
                break;
            }
            String name = file.getName();
            String key = name.substring(0, name.lastIndexOf('.'));
            for (int i = 0; i < valueCount; i++) {
                File value = valueFile(key, i);
                long length = value.length();
                if (value.delete()) {
                    size -= length;
                }
            }
        }
    }

    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public InputStream getInputStream(int index) throws FileNotFoundException {
            return new FileInputStream(files[index]);
        }
    }

    public final class Editor {
        private final String key;
        private final List<OutputStream> streams = new ArrayList<>();

        private Editor(String key) {
            this.key = key;
        }

        private File tmpFile(int index) {
            return new File(directory, key + "." + index + TMP);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            OutputStream out = new FileOutputStream(tmpFile(index));
            streams.add(out);
            return out;
        }

        private void closeStreams() throws IOException {
            for (OutputStream out : streams) {
                out.close();
            }
            streams.clear();
        }

        /**
         * Moves the written values into place; an entry with a value not written is dropped.
         */
        public void commit() throws IOException {
            closeStreams();
            synchronized (DiskLruCache.this) {
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    complete &= tmpFile(i).isFile();
                }
                for (int i = 0; i < valueCount; i++) {
                    File target = valueFile(key, i);
                    target.delete();
                    if (complete && !tmpFile(i).renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    tmpFile(i).delete();
                }
            }
            trimToSize();
        }

        public void abort() throws IOException {
            closeStreams();
            for (int i = 0; i < valueCount; i++) {
                tmpFile(i).delete();
            }
        }
    }
}
