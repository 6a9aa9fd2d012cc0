/*
 * Holds one block's settings decoded from a JSON object; decode overwrites every field each time
 * it is called, and the getters return what the last decode read.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * One of our blocks: its fill rate and its show limit.
 */
public class AppBlockInfo {

    private String ourBlockId;
    /** Fill rate, 0..1. */
    private double rate;
    /** Impressions allowed per day, "0" for no limit. */
    private String showLimit;

    public void decode(JSONObject json) {
        ourBlockId = json.optString("ourBlockId");
        // A missing or non-numeric rate decodes to 0.
        rate = json.optDouble("rate", 0);
        // The limit stays a string, and an absent key gives "0", the no-limit value.
        showLimit = json.optString("showLimit", "0");
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public double getRate() {
        return rate;
    }

    public String getShowLimit() {
        return showLimit;
    }

    @Override
    public String toString() {
        return "AppBlockInfo{ourBlockId=" + ourBlockId + ", rate=" + rate + ", showLimit="
                + showLimit + "}";
    }
}
