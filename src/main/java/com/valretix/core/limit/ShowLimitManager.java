/*
 * Keeps a per-key impression count in LocalStorage, stamped with the day it belongs to, so a count
 * from an earlier day reads as 0 without any reset job. All methods are synchronized on the class,
 * so the read-modify-write in updateShowLimit cannot interleave with another call.
 */
package com.valretix.core.limit;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.LocalStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Persistent impression counts per key (a block id, or an ad type and platform name), counted per
 * day. Each record is stored as "yyyyMMdd,count".
 */
public class ShowLimitManager {

    private static final String KEY_PREFIX = "show_limit_";

    /**
     * The date uses the device's default time zone, so counts roll over at local midnight.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Today's count of {@code key}; -1 when it has no record. */
    private static synchronized int count(String key) {
        String record = LocalStorage.getString(KEY_PREFIX + key);
        if (TextUtils.isEmpty(record)) {
            return -1;
        }
        String[] parts = record.split(",");
        // A record stamped with any other day counts as 0; for example, yesterday's record with
        // count 5 reads as 0 today.
        return parts[0].equals(today()) ? Integer.parseInt(parts[1]) : 0;
    }

    /** Makes sure {@code key} has a record for today. */
    public static synchronized void syncShowLimit(String key) {
        int count = count(key);
        // Math.max turns a missing key (-1) into 0 and keeps today's count otherwise, so syncing
        // never resets today's impressions.
        LocalStorage.putString(KEY_PREFIX + key, today() + "," + Math.max(count, 0));
    }

    /** Today's impressions of {@code key}; null when it was never synced or counted. */
    public static synchronized ShowLimit getShowLimit(String key) {
        int count = count(key);
        return count < 0 ? null : new ShowLimit(count);
    }

    /** Counts one impression of {@code key}. */
    public static synchronized void updateShowLimit(String key) {
        // A missing key (-1) or a record from another day starts at 1; today's count of 4 becomes
        // 5.
        LocalStorage.putString(KEY_PREFIX + key, today() + "," + (Math.max(count(key), 0) + 1));
    }
}
