/*
 * Synchronous HTTP helpers. open gives every connection the same connect and read timeout. read
 * copies the whole response body as UTF-8 text and always disconnects, whether the read succeeds
 * or fails.
 */
package com.lm.sdk.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread. A failed call throws.
 */
public class HttpUtils {
	/**
	 * In milliseconds, used both for connecting and for reading.
	 */
	private static final int TIMEOUT = 15000;

	public static String executeHttpPost(String url, String body) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		// getOutputStream starts the request, so the method and the output flag have to be set
		// before it.
		os.write(body.getBytes("UTF-8"));
		os.close();
		return read(conn);
	}

	public static String executeHttpGet(String url) throws Exception {
		return read(open(url));
	}

	public static String executeHttpGet_report(Context context, String url) throws Exception {
		return executeHttpGet(url);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// getInputStream throws on an error status or a network failure, so callers get an
			// exception rather than an error body.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on success and failure alike, so no connection stays open.
			conn.disconnect();
		}
	}
}
