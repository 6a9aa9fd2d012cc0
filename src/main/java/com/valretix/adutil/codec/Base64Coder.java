/*
 * Wraps Android's Base64 with NO_WRAP in both directions, so encoded text carries no line breaks.
 */
package com.valretix.adutil.codec;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Coder {

    public String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
