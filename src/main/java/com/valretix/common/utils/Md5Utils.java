/*
 * A thin MD5 entry point that passes the algorithm name to EncryptUtil.hash.
 */
package com.valretix.common.utils;

public class Md5Utils {

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String s) {
        return EncryptUtil.hash("MD5", s);
    }
}
