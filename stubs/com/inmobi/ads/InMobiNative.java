/*
 * Stand-in for the InMobi ad SDK (com.inmobi.ads): not the SDK. Only what the project calls.
 * The image the InMobi server would send with a native ad is the static {@link #servedImageUrl},
 * which a test or the example sets (a URL of the stand-in server). load answers on the main
 * looper: onAdLoadFailed (INVALID_ARGUMENT) for a placement id below 1, (NO_FILL) when no image
 * is served, otherwise onAdLoadSucceeded; getCustomAdContent then gives
 * {"screenshots":{"url":<that image>}}. getPrimaryViewOfWidth returns a plain ad view and fires
 * onAdImpressed; a click on it, or reportAdClickAndOpenLandingPage, fires onAdClicked (no page
 * opens).
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import standin.AdSurface;

public class InMobiNative {

    /** The image URL the server side serves with every native ad; null means no fill. */
    public static String servedImageUrl;
    /** The custom ad content getCustomAdContent gives instead of the screenshot one, when set. */
    public static JSONObject servedContent;

    private final long placementId;
    private NativeAdListener listener;
    private String imageUrl;
    private boolean paused;

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);

        void onUserSkippedMedia(InMobiNative ad);
    }

    public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId < 1) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.INVALID_ARGUMENT, "invalid placement id"));
                } else if (servedImageUrl == null) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.NO_FILL, "no ad"));
                } else {
                    imageUrl = servedImageUrl;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                }
            }
        });
    }

    public JSONObject getCustomAdContent() {
        if (imageUrl == null) {
            return null;
        }
        if (servedContent != null) {
            return servedContent;
        }
        try {
            return new JSONObject().put("screenshots", new JSONObject().put("url", imageUrl));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * convertView, parent and width are ignored here, so every call builds a new view at no set
     * width; the SDK builds the primary view at the width asked for and can reuse convertView.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (imageUrl == null) {
            return null;
        }
        View view = AdSurface.adView(context, "InMobi native ad (stand-in)", new Runnable() {
            @Override
            public void run() {
                reportAdClickAndOpenLandingPage();
            }
        });
        if (listener != null) {
            listener.onAdImpressed(this);
        }
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (listener != null && imageUrl != null) {
            listener.onAdClicked(this);
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        listener = null;
        imageUrl = null;
    }
}
