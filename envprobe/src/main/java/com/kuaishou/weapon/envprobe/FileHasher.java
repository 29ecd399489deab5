/*
 * Computes a file's SHA-1 in 8 KB chunks, so a large file need not fit in memory, and turns any
 * failure into null, a directory included.
 */
package com.kuaishou.weapon.envprobe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

class FileHasher {

    /**
     * SHA-1 of the file's whole content, read as a stream, as 40 upper-case hex characters (the
     * form getPlatformSignatureId builds). Null when the file cannot be read.
     */
    static String hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("sha1");
            byte[] buffer = new byte[8192];
            int n;
            // Only the n bytes just read go to the digest, never stale bytes left from a longer
            // earlier read.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }
}
