/*
 * Converts between the aggregation config JSON text and a small bean. decode reads ret and, when
 * present, the data object, keeping the raw object next to devMode; encode writes both back. A
 * round trip keeps every field of data because the whole object is stored, not just devMode.
 */
package com.valretix.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config server's aggregation answer: {"ret": 0, "data": {...}}.
 */
public class AggregationConfigBean {

    public int ret;
    public Data data;

    public static class Data {
        /** "YES" switches the developer mode on. */
        public String devMode;
        /** The whole data object. */
        public JSONObject json;
    }

    /** The bean, or null when {@code body} is not a JSON object. */
    public static AggregationConfigBean decode(String body) {
        try {
            JSONObject json = new JSONObject(body);
            AggregationConfigBean bean = new AggregationConfigBean();
            // optInt yields 0 when ret is missing or not numeric, so an absent ret cannot be told
            // apart from 0.
            bean.ret = json.optInt("ret");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                bean.data = new Data();
                bean.data.devMode = data.optString("devMode");
                bean.data.json = data;
            }
            return bean;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String encode(AggregationConfigBean bean) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", bean.ret);
            // A null data puts a null value, which JSONObject.put treats as removing the key, so
            // the output then holds only ret.
            json.put("data", bean.data == null ? null : bean.data.json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
