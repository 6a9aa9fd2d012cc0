/*
 * Adds to the full-screen ad listener one more callback, which receives an ad id.
 */
package com.valretix;

public interface IValretixAdsLenovoListener extends IValretixAdsListener {

    void onLenovoStart(String adId);
}
