/*
 * Measures the byte size of one file, or of every file under a directory by walking it
 * recursively, and turns that count into either a number in a chosen unit or a text label in the
 * largest fitting unit. Both public entry points choose between the directory walk and the
 * single-file read. They log any exception and then pass the byte count to one of the two
 * formatters, so a failure shows up as a size of 0. Reading a path that does not exist creates it
 * as an empty file.
 */
package com.quamedex.recorder.vedioUtils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {
    /**
     * Unit selectors for getFileOrFilesSize; any other value makes it return 0.
     */
    public  static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public  static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public  static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public  static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * 获取指定文件或指定文件夹内文件大小
     * @param filePath
     * @return double
     */
    public static double getFileOrFilesSize(String filePath, int sizeType){
        File file=new File(filePath);
        long blockSize=0;
        try {
            // If the walk throws partway, blockSize is never assigned and stays 0, so the caller
            // gets the same result as for an empty file.
            if(file.isDirectory()){
                blockSize = getFileSizes(file);
            }else{
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小","获取失败!");
        }
        // The result is rounded to two decimals, e.g. 1572864 bytes with SIZETYPE_MB gives 1.5.
        return FormetFileSize(blockSize, sizeType);
    }

    /**
     * 获取指定文件或指定文件夹内文件大小
     * @param filePath
     * @return
     */
    public static String getAutoFileOrFilesSize(String filePath){
        File file=new File(filePath);
        long blockSize=0;
        try {
            if(file.isDirectory()){
                blockSize = getFileSizes(file);
            }else{
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小","获取失败!");
        }
        // Returns text such as 1.50KB; unlike the numeric form, its decimal separator follows the
        // device's default locale.
        return FormetFileSize(blockSize);
    }

    /**
     * 获取指定文件大小
     * @param f
     * @return long
     */
    private static long getFileSize(File f) throws Exception{
        long size = 0;
        if (f.exists()){
            FileInputStream fis = null;
            // The size comes from the file channel, and the finally block closes the stream even
            // if size() throws.
            fis = new FileInputStream(f);
            try {
                size =fis.getChannel().size();
            } finally {
                fis.close();
            }
        }
        else{
            // A missing file is created empty and counted as 0 bytes.
            f.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }

    /**
     * 获取指定文件夹内文件大小
     * @param f
     * @return long
     */
    private static long getFileSizes(File f) throws Exception{
        long size = 0;
        // listFiles gives null for a path it cannot list; the exception that follows reaches the
        // public caller, which then reports 0 for the whole tree.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++){
            if (flist[i].isDirectory()){
                // Subdirectories recurse, so the total covers the whole tree.
                size = (size + getFileSizes(flist[i]));
            }
            else{
                size = (size + getFileSize(flist[i]));
            }
        }
        return size;
    }

    /**
     * 转换文件大小,指定转换的类型
     * @param fileSize
     * @param sizeType
     * @return double
     */
    private static double FormetFileSize(long fileSize,int sizeType){
        // Locale.US fixes '.' as the separator so Double.valueOf can parse the text back; the
        // two-decimal rounding comes from this format-then-parse round trip.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileSize));
                break;
            case SIZETYPE_KB:
                // The divisors are 1024, 1024² and 1024³: 2048 bytes as KB formats to 2.00 and
                // parses to 2.0.
                fileSizeLong = Double.valueOf(df.format((double) fileSize / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df
                        .format((double) fileSize / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df
                        .format((double) fileSize / 1073741824));
                break;
            default:
                break;
        }
        return fileSizeLong;
    }

    /**
     * 转换文件大小
     * @param fileSize
     * @return 字符串 如1.00B
     */
    private static String FormetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled separately because "#.00" would print .00 for it.
        if (fileSize==0){
            return "0B";
        }else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
