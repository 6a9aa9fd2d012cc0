/*
 * Describes one HTTP call built with Builder: its URL, method, headers and optional body, which
 * Connection reads when it sends.
 */
package com.valretix.common.http.request;

import com.valretix.common.http.core.body.StringBody;
import com.valretix.common.http.core.connection.Connection;

import java.util.Collections;
import java.util.Map;

/**
 * An HTTP request: GET unless a method is set.
 */
public class Request {

    private final String url;
    private final Connection.Method method;
    private final Map<String, String> headers;
    private final StringBody content;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        // The Headers.Builder's own map is used, not a copy, so adding to that builder later
        // changes this request too. Without headers, the map is empty and cannot be changed.
        headers = builder.headers == null ? Collections.<String, String>emptyMap()
                : builder.headers.values;
        // A null content means Connection sends no body.
        content = builder.content;
    }

    public String getUrl() {
        return url;
    }

    public Connection.Method getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public StringBody getContent() {
        return content;
    }

    public static class Builder {
        private String url;
        /**
         * The method is GET unless one is set. url has no default, and build does not check it.
         */
        private Connection.Method method = Connection.Method.GET;
        private Headers.Builder headers;
        private StringBody content;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(Connection.Method method) {
            this.method = method;
            return this;
        }

        public Builder headers(Headers.Builder headers) {
            this.headers = headers;
            return this;
        }

        public Builder content(StringBody content) {
            this.content = content;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
