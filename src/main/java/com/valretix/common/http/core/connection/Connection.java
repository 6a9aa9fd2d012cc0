/*
 * Carries out one Request synchronously. It configures an HttpURLConnection from the request's
 * URL, method and headers, writes the body if there is one, waits for the status and wraps the
 * connection in a Response.
 */
package com.valretix.common.http.core.connection;

import com.valretix.common.http.core.Response;
import com.valretix.common.http.request.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request over HttpURLConnection.
 */
public final class Connection {

    public enum Method {
        GET, POST
    }

    /**
     * Applies to connecting and to each read, so a stalled server fails the call after 15 seconds
     * of silence.
     */
    private static final int TIMEOUT_MS = 15000;

    private Connection() {
    }

    /** Sends {@code request} and returns the server's answer, its body still to be read. */
    public static Response open(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // The enum names are the HTTP method strings.
        conn.setRequestMethod(request.getMethod().name());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // A header value cannot hold a line break; a Base64 value ends with one.
            conn.setRequestProperty(header.getKey(), header.getValue().trim());
        }
        if (request.getContent() != null) {
            byte[] body = request.getContent().getBytes();
            conn.setDoOutput(true);
            // Set after the request's own headers, so it overrides any Content-Type among them.
            conn.setRequestProperty("Content-Type", request.getContent().getContentType());
            // Fixed-length streaming sends Content-Length and avoids buffering the whole body in
            // the connection.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        // Waits for the status line here, so a network failure is thrown from open and reaches
        // Callback.onFailure.
        conn.getResponseCode();
        return new Response(conn);
    }
}
