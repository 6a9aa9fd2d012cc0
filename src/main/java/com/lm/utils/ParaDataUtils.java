/*
 * Builds the pull request body as a JSON object from Consts.appKey, Consts.channel and the
 * context's package name.
 */
package com.lm.utils;

import android.content.Context;

import com.lm.sdk.Consts;

import org.json.JSONObject;

/**
 * Body of the pull request: the caller's app key and channel, and the package asking.
 */
public class ParaDataUtils {

	public static String getPullParaData(Context context) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("app_key", Consts.appKey);
			obj.put("channel", Consts.channel);
			obj.put("package", context.getPackageName());
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
