/*
 * Hands the native ad bean back after its image downloads succeed or fail, so the caller can go on
 * with that same bean.
 */
package com.valretix.listener;

import com.valretix.adutil.parser.NativeAdBean;

/**
 * Result of downloading a native ad's images.
 */
public interface DownloadCallback {

    void onDownloadSucceeded(NativeAdBean bean);

    void onDownloadFailed(NativeAdBean bean);
}
