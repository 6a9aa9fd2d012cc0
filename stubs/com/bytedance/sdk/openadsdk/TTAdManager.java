/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls. Keeps the app settings; the loads check the app id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    String appId;
    String name;
    int titleBarTheme;
    boolean allowShowNotify;
    boolean allowLandingPageOnLock;
    int[] directDownloadNetworkTypes;

    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        this.titleBarTheme = theme;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        this.allowShowNotify = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        this.allowLandingPageOnLock = allow;
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        this.directDownloadNetworkTypes = types;
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(this, context);
    }
}
