/*
 * Sends impression trackers: reportImpUrl splits a semicolon-separated string, and reportEvent
 * sends each piece once through HttpUtils.executeHttpGet_report on its own thread, dropping any
 * failure.
 */
package com.lm.sdk.http;

import android.content.Context;

public class HttpRequest {
	
	
	public static void reportImpUrl(Context context, String url) {

		String[] tras = url.split(";");
		if (tras.length == 0) {
			return;
		}
		for (String str : tras) {
			reportEvent(context,str);
		}
	}
	
	/**
	 * 上报 -- 只发一次
	 */
	public static void reportEvent(final Context context,final String url) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						HttpUtils.executeHttpGet_report(context,url);
					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}
}
