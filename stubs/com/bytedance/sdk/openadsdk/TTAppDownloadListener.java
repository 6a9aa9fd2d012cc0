/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * The app-download callbacks the project implements; the stand-in downloads nothing, so none fires.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
