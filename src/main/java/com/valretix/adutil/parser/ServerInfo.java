/*
 * Reads three ids from a config answer's JSON. decode overwrites all of them, with absent keys
 * giving empty strings or userType 0, and there is no encode, so these values are never written
 * back to JSON.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * The server's ids of one config answer, sent back with every report.
 */
public class ServerInfo {

    private String bidId;
    private int userType;
    private String configId;

    public void decode(JSONObject json) {
        bidId = json.optString("bidId");
        userType = json.optInt("userType");
        configId = json.optString("configId");
    }

    public String getBidId() {
        return bidId;
    }

    public int getUserType() {
        return userType;
    }

    public String getConfigId() {
        return configId;
    }

    @Override
    public String toString() {
        return "ServerInfo{bidId=" + bidId + ", userType=" + userType + ", configId=" + configId
                + "}";
    }
}
