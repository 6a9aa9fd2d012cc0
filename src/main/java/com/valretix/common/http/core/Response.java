/*
 * Wraps an HttpURLConnection whose exchange has already happened. The status is read at
 * construction, headers come straight from the connection, and the body is read from the input or
 * the error stream. The owner must call close, which disconnects.
 */
package com.valretix.common.http.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A server's answer.
 */
public class Response {

    private final HttpURLConnection connection;
    private final int code;
    private String body;

    public Response(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        // Reading the status here means a failed exchange throws from the constructor rather than
        // later.
        this.code = connection.getResponseCode();
    }

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getHeaders() {
        return connection.getHeaderFields();
    }

    public int getContentLength() {
        return connection.getContentLength();
    }

    /** The body's stream; throws for an error status. */
    public InputStream toStream() throws IOException {
        return connection.getInputStream();
    }

    /** The body as text, read once; null when it cannot be read. */
    public synchronized String getBody() {
        if (body == null) {
            try {
                // Statuses of 400 and above have their body on the error stream, where
                // getInputStream would throw instead. getBody and toStream share the same stream,
                // so only one of them should read a response.
                InputStream in = code < 400 ? connection.getInputStream()
                        : connection.getErrorStream();
                if (in == null) {
                    // Nothing is cached in this case, so a later call tries again.
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // The bytes are decoded as UTF-8 whatever charset the server names. The result is
                // cached, and the lock keeps two threads from reading the stream at once.
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
        return body;
    }

    public void close() {
        connection.disconnect();
    }
}
