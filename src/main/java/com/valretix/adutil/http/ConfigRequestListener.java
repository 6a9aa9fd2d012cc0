/*
 * Callbacks of one config request: start comes first, then either success with the parsed parts
 * for the ad type or failure with an error for that type.
 */
package com.valretix.adutil.http;

import com.valretix.ValretixAdsError;

import java.util.Map;

/**
 * HttpHelper.getConfig's listener. onRequestStart always comes first.
 */
public interface ConfigRequestListener {

    void onRequestStart();

    /**
     * @param data the aggregation config's parts (see HttpHelper.parseMediationConfig), or the DSP
     *             config under "AdData"
     */
    void onRequestSuccess(int adType, Map<String, Object> data);

    void onRequestFailed(int adType, ValretixAdsError error);
}
