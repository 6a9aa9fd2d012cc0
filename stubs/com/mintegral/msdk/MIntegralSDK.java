/*
 * Stand-in for the Mintegral SDK's MIntegralSDK (com.mintegral.msdk): not the SDK, only the members
 * the project calls (plus isInitialized, read by the stand-in handlers in out/). init keeps the
 * configuration map; the SDK counts as initialised when it holds an app id and an app key.
 */
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    private Map<String, String> config;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = context == null ? null : config;
    }

    /** Stand-in only (not called by the project): whether init got an app id and an app key. */
    public boolean isInitialized() {
        return config != null && !TextUtils.isEmpty(config.get(APP_ID))
                && !TextUtils.isEmpty(config.get(APP_KEY));
    }
}
