/*
 * Holds one ad type's global settings, read from JSON by decode and written back by encode under
 * the same keys, so a decoded config can be stored and reloaded. isTimeout compares the wall clock
 * against timeStamp plus lifeCycle. If timeStamp is never set it stays 0, and the config counts as
 * stale unless lifeCycle exceeds the current epoch time in ms. toString builds a fresh object
 * through encode, so printing never changes a caller's JSON.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * Global settings of one ad type's aggregation config.
 */
public class GlobalConfig {

    private String appkey;
    /** 0: Wi-Fi only, 1: any network. */
    private int supportNetworkType = 1;
    /** How long the config stays fresh, in ms. */
    private long lifeCycle;
    /** When the config was stored, in ms. */
    private long timeStamp;
    private String templateShowTime;
    private String templateUrl;
    private String icon;
    private String appName;
    private String appDesc;

    public void decode(JSONObject json) {
        appkey = json.optString("appkey");
        // The field initializer and this default agree, so a config without the key allows any
        // network both before and after decode.
        supportNetworkType = json.optInt("supportNetworkType", 1);
        // Absent lifeCycle and timeStamp decode to 0. With lifeCycle 0, isTimeout turns true one
        // millisecond after timeStamp.
        lifeCycle = json.optLong("lifeCycle");
        timeStamp = json.optLong("timeStamp");
        templateShowTime = json.optString("templateShowTime");
        templateUrl = json.optString("templateUrl");
        icon = json.optString("icon");
        appName = json.optString("appName");
        appDesc = json.optString("appDesc");
    }

    public JSONObject encode(JSONObject json) {
        // Keys match those decode reads, so encode followed by decode restores every field; when
        // json is null, JsonUtil.put writes into a new object.
        return JsonUtil.put(json, "appkey", appkey, "supportNetworkType", supportNetworkType,
                "lifeCycle", lifeCycle, "timeStamp", timeStamp,
                "templateShowTime", templateShowTime, "templateUrl", templateUrl, "icon", icon,
                "appName", appName, "appDesc", appDesc);
    }

    /** True once the lifeCycle has passed since the timeStamp. */
    public boolean isTimeout() {
        // The comparison is strictly greater. With timeStamp 1000 and lifeCycle 500, at 1500 the
        // difference is 500 and the config is still fresh; at 1501 it has timed out.
        return System.currentTimeMillis() - timeStamp > lifeCycle;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    @Override
    public String toString() {
        return "GlobalConfig" + encode(null);
    }
}
