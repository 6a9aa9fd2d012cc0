/*
 * Static settings shared by the Lm SDK's request code: the mutable appKey, channel and SERVER_URL,
 * plus fixed sdk_code values, pref keys and the pull path.
 */
package com.lm.sdk;

/**
 * Settings and pref keys of the Lm SDK. appKey and channel are the caller's, set by adSdkInit.
 */
public class Consts {
	public static String appKey = "";
	public static String channel = "";

	/** Values of the server's sdk_code. */
	public static final String JY_CODE = "1";
	public static final String HCM_CODE = "2";

	/** Pref keys of the server's sdk_code and sdk_key. */
	public static final String SDK_CODE = "sdk_code";
	public static final String APP_KEY = "sdk_key";

	/** Server bases separated by ';', each ending in '/'. The host app (or a test) sets it. */
	public static String SERVER_URL = "http://127.0.0.1/";
	/**
	 * Path of the pull request, appended to a SERVER_URL base.
	 */
	public static final String PULL_CMD = "pull.aspx";
}
