/*
 * Stand-in for the Oneway SDK's rewarded-ad listener (mobi.oneway.sdk): not the SDK, only the methods
 * the project implements.
 */
package mobi.oneway.sdk;

public interface OWRewardedAdListener {

    void onAdReady();

    void onAdShow(String tag);

    void onAdClick(String tag);

    void onAdClose(String tag, OnewayAdCloseType type);

    void onAdFinish(String tag, OnewayAdCloseType type);

    void onSdkError(OnewaySdkError error, String message);
}
