/*
 * Holds one report event in final fields and writes it as a JSON object with one key per field,
 * for sending or storing.
 */
package com.zenrimex.android.sdk.ads.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a report: a round's result or a layer's request, response or exposure.
 */
public class AdRequestRecord {
    private final int layerType;
    private final String event;
    private final int code;
    private final String provider;
    private final String key;
    private final String spend;
    private final String msg;
    private final Object extra;
    private final int count;

    public AdRequestRecord(int layerType, String event, int code, String provider, String key,
            String spend, String msg, Object extra, int count) {
        this.layerType = layerType;
        this.event = event;
        this.code = code;
        this.provider = provider;
        this.key = key;
        this.spend = spend;
        this.msg = msg;
        this.extra = extra;
        this.count = count;
    }

    public JSONObject toJson() throws JSONException {
        // On Android, org.json's put with a null value removes the key, so a null provider, key,
        // spend, msg or extra is left out rather than written. code, count and layerType are
        // always written.
        return new JSONObject().put("layerType", layerType).put("event", event).put("code", code)
                .put("provider", provider).put("key", key).put("spend", spend).put("msg", msg)
                .put("extra", extra).put("count", count);
    }
}
