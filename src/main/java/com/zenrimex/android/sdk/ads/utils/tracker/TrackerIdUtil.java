/*
 * Makes an id from the prefix plus a random UUID with its four dashes removed, so a prefix of n
 * characters gives an id of n + 32 characters.
 */
package com.zenrimex.android.sdk.ads.utils.tracker;

import android.content.Context;

import java.util.UUID;

public final class TrackerIdUtil {
    private TrackerIdUtil() {
    }

    /** A new id for one round's reports, starting with {@code prefix}. */
    public static String generateId(Context context, String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }
}
