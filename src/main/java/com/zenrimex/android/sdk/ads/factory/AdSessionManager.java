/*
 * A static registry of controls keyed by yumi id, guarded by the class lock; BaseAdControl adds
 * itself when asked, and a later put under the same id replaces the earlier control.
 */
package com.zenrimex.android.sdk.ads.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * The live controls by yumi id.
 */
public final class AdSessionManager {
    private static final Map<String, Object> SESSIONS = new HashMap<String, Object>();

    private AdSessionManager() {
    }

    public static synchronized void put(String yumiId, Object control) {
        SESSIONS.put(yumiId, control);
    }

    public static synchronized void remove(String yumiId) {
        SESSIONS.remove(yumiId);
    }
}
