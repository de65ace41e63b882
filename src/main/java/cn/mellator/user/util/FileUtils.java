/*
 * Helpers for creating, reading, writing, copying, sizing and deleting files, choosing a cache
 * directory and reading a key from a properties file. The reading, writing, copying and sizing
 * methods catch their own exceptions, print them and return a neutral value such as 0, "", -1,
 * null or the given default instead of throwing. The instance methods resolve names against the
 * external storage root captured when the object is created. writeDataToFile and readFileByPath
 * are the pair LoginTrack uses for its cached track records.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * External storage root with a trailing separator, read once per instance; the path builders
     * below append the dir and file name to it.
     */
    private String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public File createFileInSDCard(String fileName, String dir) throws IOException {
        // createNewFile leaves an existing file untouched and throws if the directory is missing,
        // which is why writeToSDCardInput creates the directory first.
        File file = new File(this.SDCardRoot + dir + File.separator + fileName);
        file.createNewFile();
        return file;
    }

    public File createDirInSDCard(String dir) {
        File dirFile = new File(this.SDCardRoot + dir + File.separator);
        // mkdir creates only the last level, so the parents of dir must already exist; the result
        // is ignored.
        dirFile.mkdir();
        return dirFile;
    }

    public boolean isFileExist(String fileName, String path) {
        return new File(this.SDCardRoot + path + File.separator + fileName).exists();
    }

    /**
     * Copies the stream into path/fileName under the storage root in 4096-byte chunks. It returns
     * the file, or null if the file could not be created. The input stream is not closed here.
     */
    public File writeToSDCardInput(String path, String fileName, InputStream input) {
        OutputStream output = null;
        File file = null;
        try {
            createDirInSDCard(path);
            file = createFileInSDCard(fileName, path);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            while (true) {
                int temp = input.read(buffer);
                if (temp == -1) {
                    break;
                }
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Returns 0 for a path that is not an existing regular file, or when opening fails. Otherwise
     * it returns available() on a freshly opened stream.
     */
    public static long getFileSize(String filePath) {
        Long fileS = 0L;
        boolean isFile = isFile(filePath);
        if (isFile) {
            File file = new File(filePath);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                fileS = Long.valueOf(fis.available());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                safeClose(fis);
            }
        }
        return fileS.longValue();
    }

    public static boolean isFile(String filePath) {
        return isFile(new File(filePath));
    }

    public static boolean isFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Returns false both for a missing path and for a failed delete.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Creates missing parent folders, then writes data plus a newline, replacing the contents when
     * append is false. The sync after the flush pushes the bytes to the storage device before
     * returning. IOExceptions are printed, not thrown, so the caller cannot tell that a write
     * failed.
     */
    public static void writeDataToFile(String filePath, String data, boolean append) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            File file = createFile(filePath);
            fos = new FileOutputStream(file, append);
            writer = new OutputStreamWriter(fos);
            writer.write(data + "\n");
            writer.flush();
            fos.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(fos);
            safeClose(writer);
        }
    }

    /**
     * Reads line by line and ends every line with "\n", so "a\r\nb" comes back as "a\nb\n". A
     * missing path, a directory, an empty file or a failure before the first line all give ""
     * rather than null.
     */
    public static String readFileByPath(String filePath) {
        StringBuffer content = null;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            FileInputStream finput = null;
            BufferedReader br = null;
            try {
                finput = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(finput));
                content = new StringBuffer();
                while (true) {
                    String temp = br.readLine();
                    if (temp == null) {
                        break;
                    }
                    content.append(temp + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                safeClose(finput);
                safeClose(br);
            }
        }
        return TextUtils.isEmpty(content) ? "" : content.toString();
    }

    /**
     * Creates any missing parent directories and an empty file, and returns an existing file
     * unchanged.
     */
    public static File createFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete only removes an
     * empty directory. A missing file is ignored.
     */
    public static void deleteAllDirOrFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File fileTem : files) {
                    deleteAllDirOrFile(fileTem);
                }
            }
            file.delete();
            return;
        }
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Copies in 1 KB chunks and returns 0. On any exception it deletes whatever part of the target
     * was written and returns -1.
     */
    public static int copyFile(String fromFile, String toFile) {
        byte[] buffer = new byte[1024];
        try {
            InputStream instream = new FileInputStream(fromFile);
            OutputStream outstream = new FileOutputStream(toFile);
            while (true) {
                int bytesRead = instream.read(buffer);
                // The loop ends on the first read that returns no bytes, which for a file stream
                // is -1 at end of file.
                if (bytesRead > 0) {
                    outstream.write(buffer, 0, bytesRead);
                } else {
                    instream.close();
                    outstream.close();
                    return 0;
                }
            }
        } catch (Exception e) {
            deleteFile(toFile);
            return -1;
        }
    }

    /**
     * Gives the same result as the path overload: 0 unless the file exists, is a regular file and
     * opens.
     */
    public static long getFileSize(File file) {
        FileInputStream fis;
        Long fileS = 0L;
        if (file != null && file.exists() && file.isFile()) {
            try {
                fis = new FileInputStream(file);
                fileS = Long.valueOf(fis.available());
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileS.longValue();
    }

    /**
     * Returns true when the argument is null or closes cleanly, and false when close throws.
     */
    private static boolean safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the app's external cache directory when storage is mounted or not removable and that
     * directory is available. Otherwise it uses the internal files directory.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : context.getFilesDir().getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }

    /**
     * Reads the key from a fixed properties file under the external storage root.
     */
    public static String readUserProp(String key, String defaultValue) {
        return readProp(Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuameDex/user.properties", key, defaultValue);
    }

    /**
     * Loads the file as UTF-8 properties and returns the value. The default comes back when the
     * file is missing or unreadable, when the key is absent or when any exception occurs.
     */
    public static String readProp(String configPath, String key, String defaultValue) {
        try {
            File config = new File(configPath);
            if (config.isFile() && config.canRead()) {
                Log.i(TAG, "readProp " + config.getAbsolutePath());
                Properties prop = new Properties();
                InputStream instream = new FileInputStream(config);
                InputStreamReader propertisReader = new InputStreamReader(instream, "UTF-8");
                prop.load(propertisReader);
                String val = prop.getProperty(key);
                propertisReader.close();
                instream.close();
                if (val != null) {
                    Log.i(TAG, "property [" + key + "]: " + val);
                    return val;
                }
                return defaultValue;
            }
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
