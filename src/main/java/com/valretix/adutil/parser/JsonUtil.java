/*
 * Gives the config beans two shared helpers. strings reads a JSON string array into a list. put
 * writes alternating key and value arguments into an object, turning List values into JSONArray so
 * callers can pass lists directly.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers the config beans share to read and write their JSON.
 */
final class JsonUtil {

    private JsonUtil() {
    }

    /** The strings of the array {@code key}; an empty, mutable list when absent. */
    static List<String> strings(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-string elements are kept in their string form rather than skipped.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** A new object, or {@code into} when given; put never fails for these plain values. */
    static JSONObject put(JSONObject into, Object... keysAndValues) {
        JSONObject json = into == null ? new JSONObject() : into;
        try {
            // Arguments are read two at a time. An odd count makes keysAndValues[i + 1] throw
            // ArrayIndexOutOfBoundsException, and a key that is not a String throws
            // ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                json.put((String) keysAndValues[i],
                        value instanceof List ? new JSONArray((List<?>) value) : value);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so encode methods need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
