/*
 * Gives the ad cache one shared entry point for material downloads; each call goes straight
 * through.
 */
package com.valretix.adx.cache;

import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;

/**
 * Downloads an ad's material file for the cache, through HttpHelper.rangeDownload.
 */
public class AdDownloader {

    private static final AdDownloader INSTANCE = new AdDownloader();

    public static AdDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * HttpHelper answers the listener directly, and no state is kept here, so overlapping calls do
     * not interfere.
     */
    public void download(String url, String filePath, DownloadListener listener) {
        HttpHelper.getInstance().rangeDownload(url, filePath, listener);
    }
}
