/*
 * A bound service used as a config gateway: requestConfig passes the call to ConfigRequester and,
 * when the result code is 0, saves its raw JSON in private preferences under the caller's key
 * before the caller's callback runs. getLocalConfig reads that same key back and falls back to an
 * asset file; both use the same preferences file.
 */
package com.zenrimex.android.sdk.ads.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.zenrimex.android.sdk.ads.beans.ConfigResponse;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.request.ConfigRequester;

/**
 * The bound service the controls load their config through; a good server config is stored for
 * the next start.
 */
public class YumiAdsEventService extends Service {
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public YumiAdsEventService getService() {
            return YumiAdsEventService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void requestConfig(String yumiId, String channelId, String versionName, LayerType type,
            final String spKey, final ConfigRequester.ConfigCallback callback) {
        ConfigRequester.request(yumiId, channelId, versionName, type, new ConfigRequester.ConfigCallback() {
            @Override
            public void onResult(ConfigResponse result) {
                // Null or non-zero results are not stored, so a previously saved config stays in
                // place.
                if (result != null && result.getResult() == 0) {
                    // apply writes to disk in the background, but the in-memory preferences hold
                    // the value at once, so an immediate getLocalConfig already reads it.
                    prefs().edit().putString(spKey, result.getRaw()).apply();
                }
                callback.onResult(result);
            }
        });
    }

    /** The stored config, else the offline one shipped as an asset; null when there is neither. */
    public ConfigResponse getLocalConfig(String spKey, String offlineName) {
        String json = prefs().getString(spKey, null);
        if (json == null) {
            try {
                json = ConfigRequester.read(getAssets().open(offlineName));
            } catch (Exception none) {
                return null;
            }
        }
        return ConfigResponse.parse(json);
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("native_config", Context.MODE_PRIVATE);
    }
}
