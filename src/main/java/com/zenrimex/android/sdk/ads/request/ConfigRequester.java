/*
 * Fetches the native config over HTTP: request builds a JSON body, posts it on a new thread,
 * parses the answer with ConfigResponse.parse and hands the result to the callback through a
 * main-looper handler. post and read are the blocking pieces, also used by AdReporter to send
 * reports and by the event service to read an asset.
 */
package com.zenrimex.android.sdk.ads.request;

import android.os.Handler;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.beans.ConfigResponse;
import com.zenrimex.android.sdk.ads.config.SdkVersion;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the config server for the native config.
 */
public final class ConfigRequester {
    /** The native config endpoint: a setting the host app (or a test) points at its server. */
    public static String configUrl = "";

    public interface ConfigCallback {
        void onResult(ConfigResponse result);
    }

    private ConfigRequester() {
    }

    /** Posts the request on a worker thread; the callback gets the config (null on failure) on the main thread. */
    public static void request(final String yumiId, final String channelId, final String versionName,
            final LayerType type, final ConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when building the body or the post throws, so a failure still reaches
                // the callback, carrying whatever ConfigResponse.parse returns for null.
                String answer = null;
                try {
                    JSONObject body = new JSONObject().put("yumiId", yumiId).put("channelId", channelId)
                            .put("versionName", versionName).put("layerType", type.getType())
                            .put("sdkVersion", SdkVersion.getVersionCode());
                    // configUrl is read when the thread runs, not when request is called, so a
                    // change made in between takes effect.
                    answer = post(configUrl, body.toString());
                } catch (Exception e) {
                    ZplayDebug.w("ConfigRequester", "config request failed " + e, true);
                }
                final ConfigResponse result = ConfigResponse.parse(answer);
                // Binding to the main looper explicitly is needed because this worker thread has
                // no looper; the callback therefore always runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    /** A blocking JSON POST; returns the answer's body. */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 10 seconds, so a stalled server holds the worker for at most about
            // that long in each phase.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException, so callers only ever get a 200
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return read(conn.getInputStream());
        } finally {
            // Runs in finally, so the connection is released on success and on every throw.
            conn.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // read always closes the stream it is given, even on failure, so callers need not
            // close it.
            in.close();
        }
    }
}
