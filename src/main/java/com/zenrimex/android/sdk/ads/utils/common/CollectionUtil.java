/*
 * Null-safe checks: isNotEmpty is false for null or empty collections, and hasText is false for
 * null, empty or whitespace-only strings such as "  ".
 */
package com.zenrimex.android.sdk.ads.utils.common;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
