/*
 * Progress callbacks of a single download: start, progress as a percent with the total size, then
 * either completion or failure.
 */
package com.valretix.adutil.http;

/**
 * Progress of one file download (HttpHelper.rangeDownload).
 */
public interface DownloadListener {

    void onDownloadStarted();

    /** @param percent 0 to 100 */
    void onDownloadProcess(double percent, long totalSize);

    void onDownloadCompleted();

    void onDownloadFailed(String msg);
}
