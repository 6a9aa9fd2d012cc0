/*
 * Holds the text of a request body; Connection sends its UTF-8 bytes with the JSON content type.
 */
package com.valretix.common.http.core.body;

import java.nio.charset.StandardCharsets;

/**
 * A JSON request body.
 */
public class StringBody {

    private final String content;

    public StringBody(String content) {
        this.content = content;
    }

    /**
     * Encodes anew on each call; content must not be null.
     */
    public byte[] getBytes() {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }
}
