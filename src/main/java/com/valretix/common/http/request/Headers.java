/*
 * Collects request headers for Request.Builder. The map keeps insertion order, and adding a name
 * again replaces its value.
 */
package com.valretix.common.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers.
 */
public class Headers {

    public static class Builder {
        final Map<String, String> values = new LinkedHashMap<>();

        public Builder addHeader(String name, String value) {
            values.put(name, value);
            return this;
        }
    }
}
