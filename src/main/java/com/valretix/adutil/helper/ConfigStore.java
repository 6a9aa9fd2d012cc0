/*
 * Shared, lazily created reader of the "valretix_config" preferences. It is rebuilt whenever a
 * different application context is passed in.
 */
package com.valretix.adutil.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local configuration values of the host app, such as its channel id ("channel_id").
 */
public class ConfigStore {

    private static final String NAME = "valretix_config";
    private static ConfigStore instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private ConfigStore(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConfigStore getDefault(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares application contexts rather than the passed context, so any Activity of the
        // same app reuses the instance. Only a new application context replaces it.
        if (instance == null || instance.appContext != appContext) {
            instance = new ConfigStore(appContext);
        }
        return instance;
    }

    /** The value of {@code key}; "" when it is not set. */
    public String getConfig(String key) {
        return preferences.getString(key, "");
    }
}
