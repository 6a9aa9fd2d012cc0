/*
 * Download-progress callbacks for an ad's app. ToutiaoPlugin.setDownloadListener attaches them
 * through a proxy over the SDK's download listener, which must have methods of the same names and
 * parameter types.
 */
package com.valretix.platform.toutiao;

public interface DownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
