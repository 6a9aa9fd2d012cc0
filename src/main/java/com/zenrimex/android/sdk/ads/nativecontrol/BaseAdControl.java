/*
 * Base state for a native control: the activity it runs in, its yumi id, the last config with its
 * feeds count, a list of ads awaiting the host and a per-round cache. Subclasses reach these only
 * through final accessors, and the list and map are handed out as the live fields.
 */
package com.zenrimex.android.sdk.ads.nativecontrol;

import android.app.Activity;
import android.content.Context;

import com.zenrimex.android.sdk.ads.beans.ConfigResponse;
import com.zenrimex.android.sdk.ads.factory.AdSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a control holds: its config, the ads waiting for the host, and the round's cache.
 */
public abstract class BaseAdControl {
    protected final Activity activity;
    protected final Context context;
    protected final String yumiId;
    protected int feedsAdNumber;
    private ConfigResponse config;
    private final List<Object> adList = new ArrayList<Object>();
    private final Map<String, Object> adCache = new HashMap<String, Object>();

    /** With {@code register}, the control is kept by yumi id until it is destroyed. */
    protected BaseAdControl(Activity activity, String yumiId, boolean register) {
        this.activity = activity;
        // The activity doubles as the context, so the control holds the activity itself, not the
        // application context.
        this.context = activity;
        this.yumiId = yumiId;
        if (register) {
            AdSessionManager.put(yumiId, this);
        }
    }

    protected final ConfigResponse getConfig() {
        return config;
    }

    /** Keeps the config, and its feeds count; null keeps nothing. */
    protected final void saveConfig(ConfigResponse config) {
        this.config = config;
        if (config != null) {
            feedsAdNumber = config.getFeedsAdNumber();
        }
    }

    protected final List<Object> getAdList() {
        return adList;
    }

    protected final Map<String, Object> getAdCache() {
        return adCache;
    }

    /**
     * Only the round cache is cleared; the config and the waiting ad list survive, which is what
     * lets hasCachedAds answer true on the next request.
     */
    protected final void resetState() {
        adCache.clear();
    }

    /** Whether an earlier request left a config or ads, so a round can start at once. */
    protected final boolean hasCachedAds() {
        return config != null || !adList.isEmpty();
    }
}
