/*
 * Parses the config JSON into fields and a list of ProviderConfig entries. It keeps the raw text
 * so the same config can be stored and read again. Only result, and providerName in each provider,
 * are required; the other fields default when absent.
 */
package com.zenrimex.android.sdk.ads.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The native config as the config server sends it (and as it is stored): result 0 is ok.
 */
public class ConfigResponse {
    /**
     * The exact text that was parsed, kept for storing.
     */
    private String raw;
    private int result;
    private String logUrl;
    private int feedsAdNumber;
    private String planTime;
    private int optimization;
    private String trans;
    private int retryLimit;
    private final List<ProviderConfig> providers = new ArrayList<ProviderConfig>();

    /** Reads a config; null when the text is missing or not a config. */
    public static ConfigResponse parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            ConfigResponse c = new ConfigResponse();
            c.raw = json;
            // getInt throws when result is missing or not a number, so parse returns null. The
            // opt... reads fall back to "" or 0.
            c.result = o.getInt("result");
            c.logUrl = o.optString("logUrl");
            c.feedsAdNumber = o.optInt("feedsAdNumber");
            c.planTime = o.optString("planTime");
            c.optimization = o.optInt("optimization");
            c.trans = o.optString("trans");
            c.retryLimit = o.optInt("retryLimit");
            JSONArray list = o.optJSONArray("providers");
            // A missing providers array gives an empty list, e.g. {"result":0} has no providers. A
            // provider without providerName fails the whole parse.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                c.providers.add(new ProviderConfig(p.getString("providerName"), p.optString("key1"),
                        p.optInt("weight")));
            }
            return c;
        } catch (JSONException e) {
            // Malformed text and missing required keys both give null, the same as a null input.
            return null;
        }
    }

    public String getRaw() {
        return raw;
    }

    public int getResult() {
        return result;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public int getFeedsAdNumber() {
        return feedsAdNumber;
    }

    public String getPlanTime() {
        return planTime;
    }

    public int getOptimization() {
        return optimization;
    }

    public String getTrans() {
        return trans;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Returns the live list, so callers share it and any change they make.
     */
    public List<ProviderConfig> getProviders() {
        return providers;
    }
}
