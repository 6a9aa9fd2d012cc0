/*
 * Holds a platform's name, key and secret; decode and encode use the same three keys, so the
 * object survives a JSON round trip. setThirdPartyAppsecret is the only setter, so the secret is
 * the one field that can change after decode.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * A third-party platform's app credentials.
 */
public class ThirdPartyAppInfo {

    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    public void decode(JSONObject json) {
        thirdPartyName = json.optString("thirdPartyName");
        thirdPartyAppkey = json.optString("thirdPartyAppkey");
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret");
    }

    public JSONObject encode(JSONObject json) {
        // Writes into the given object when one is passed, otherwise into a new one.
        return JsonUtil.put(json, "thirdPartyName", thirdPartyName,
                "thirdPartyAppkey", thirdPartyAppkey, "thirdPartyAppsecret", thirdPartyAppsecret);
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    public void setThirdPartyAppsecret(String thirdPartyAppsecret) {
        this.thirdPartyAppsecret = thirdPartyAppsecret;
    }

    @Override
    public String toString() {
        return "ThirdPartyAppInfo" + encode(null);
    }
}
