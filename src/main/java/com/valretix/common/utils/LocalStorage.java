/*
 * Wraps one SharedPreferences file behind static getters and setters, so code anywhere in the SDK
 * can read and write without holding a reference. getInstance must run first: it opens the named
 * file on the application context and keeps that single instance, replacing it only when a
 * different application context arrives. Until then reads return their defaults and writes are
 * silently dropped. Writes use apply, so they are queued and not yet on disk when the call
 * returns.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store (SharedPreferences). getInstance binds it once per application
 * context; the static getters answer "" and 0 until then.
 */
public class LocalStorage {

    private static LocalStorage instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private LocalStorage(Context appContext, String name) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized LocalStorage getInstance(Context context, String name) {
        Context appContext = context.getApplicationContext();
        // The comparison is by identity, so a second call with the same application context keeps
        // the old instance even when name differs; the first file name wins.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalStorage(appContext, name);
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        // The field is read once into a local, so the null check and the preferences access see
        // the same instance.
        LocalStorage storage = instance;
        return storage == null ? null : storage.preferences;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static long getLong(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? 0 : sp.getLong(key, 0);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}
