/*
 * Stand-in for the Oneway SDK's OWRewardedAd (mobi.oneway.sdk): not the SDK, only the members the
 * project calls. There is no load call: init (after OnewaySdk.configure) prepares an ad and answers
 * onAdReady, or onSdkError when the SDK is not configured; after each close the next ad is prepared
 * the same way. show plays a plain full-screen video over the given activity; its close button ends
 * the play as COMPLETED (onAdFinish, then onAdClose). Showing with no ad ready closes with ERROR.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import standin.AdSurface;

public final class OWRewardedAd {

    private static OWRewardedAdListener listener;
    private static boolean ready;

    private OWRewardedAd() {
    }

    public static void init(OWRewardedAdListener adListener) {
        listener = adListener;
        prepare();
    }

    private static void prepare() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!OnewaySdk.isConfigured()) {
                    ready = false;
                    listener.onSdkError(new OnewaySdkError("sdk not configured"), "sdk not configured");
                    return;
                }
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public static void show(final Activity activity, final String tag) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final OWRewardedAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (!ready || activity == null) {
                    l.onAdClose(tag, OnewayAdCloseType.ERROR);
                    return;
                }
                ready = false;
                AdSurface.overActivity(activity, "Oneway video", new Runnable() {
                    @Override
                    public void run() {
                        l.onAdClick(tag);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        l.onAdFinish(tag, OnewayAdCloseType.COMPLETED);
                        l.onAdClose(tag, OnewayAdCloseType.COMPLETED);
                        prepare();
                    }
                });
                l.onAdShow(tag);
            }
        });
    }
}
