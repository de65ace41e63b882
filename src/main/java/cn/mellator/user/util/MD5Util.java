/*
 * Computes MD5 digests as hex text. getHashMD5 hashes a string's bytes in the platform default
 * charset and returns bare lowercase hex. calculateMd5 streams a file through a digest and formats
 * the result with bytesToHexString, which adds a "0x" prefix. On failure the string variant gives
 * back its input and the file variant gives null.
 */
package cn.mellator.user.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final String prefixString = "0x";

    public static String getHashMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
            // Signum 1 makes the digest read as a positive number. toString(16) drops leading zero
            // digits, and the check below puts back one zero only when the length is odd.
            String hash = new BigInteger(1, digest).toString(16);
            if (hash.length() % 2 != 0) {
                hash = "0" + hash;
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return str;
        }
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder(prefixString);
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, e.g. -1 gives "ff". Values
            // below 16 get a leading 0, e.g. 10 gives "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 计算文件的md5
     * @param file 文件
     * @return 文件md5
     */
    public static String calculateMd5(File file)  {
        FileInputStream in = null;
        String md5 = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[10240];
            int len;
            // 读到不满一个缓冲区即结束
            do {
                len = in.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            } while (len >= 10240);
            md5 = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {

            }
        }
        // An exception while opening, finding the digest or reading leaves md5 null; the finally
        // block closes the stream on every path.
        return md5;
    }
}
