/*
 * Hashes a string's UTF-8 bytes with MessageDigest and returns the digest as lower-case hex.
 */
package com.valretix.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /** Lower-case hex SHA-1 of the string's UTF-8 bytes. */
    public static String encryptSHA1ToString(String s) {
        return hash("SHA-1", s);
    }

    static String hash(String algorithm, String s) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the byte unsigned, so it prints as two hex digits: byte -1 becomes
                // "ff". SHA-1's 20 bytes give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
