/*
 * Computes a file's MD5 digest by streaming it in 8 KB blocks, then formats it as 32 lower-case
 * hex characters.
 */
package com.weltaria.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a file as lower-case hex. */
public class Md5Util {
    public static String getFileMd5(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Each of the 16 digest bytes becomes two digits, so byte 0x0A gives "0a", not "a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
