/*
 * Drives the static UnityAds API for UnityVideoPlatform through one lazily made manager per
 * process. loadAd records the listener and placement, initialises UnityAds only when the game id
 * changes, then loads. show plays the placement of the latest load. One UnityListener, registered
 * at initialize, sends load events to the latest load listener and playback events to the latest
 * show listener, so each newer load or show replaces whom the callbacks reach.
 */
package com.valretix.platform.unity;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.valretix.common.utils.Logger;

/**
 * Wrapper over UnityAds for UnityVideoPlatform: one game, the placement of the latest load, and the
 * listeners of the latest load and show.
 */
public class VideoAdManager {

    private static final String TAG = "ValretixAds_UnityVideoAdManager";
    private static VideoAdManager instance;

    private String gameId;
    /**
     * The placement of the latest loadAd; show plays this one, not an id of its own.
     */
    private String placementId;
    private VideoLoadListener loadListener;
    private VideoShowListener showListener;

    public interface VideoLoadListener {
        void onVideoLoad();

        void onError(String... strings);
    }

    public interface VideoShowListener {
        void onClicked();

        void onAdShow();

        void onVideoComplete();

        void onSkip();

        void onError();
    }

    private VideoAdManager() {
    }

    public static synchronized VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    /**
     * Initialises UnityAds for {@code gameId} when it is new, then loads {@code placementId}.
     */
    public void loadAd(Activity activity, String gameId, String placementId, VideoLoadListener listener) {
        Logger.i(TAG, "loadAd: " + gameId + " " + placementId);
        this.loadListener = listener;
        this.placementId = placementId;
        // A first call (gameId null) or a new game id initialises again with a fresh
        // UnityListener. The same id skips to load, e.g. loadAd("g1", "p1") then loadAd("g1",
        // "p2") initialises once.
        if (this.gameId == null || !this.gameId.equals(gameId)) {
            this.gameId = gameId;
            UnityAds.initialize(activity, gameId, new UnityListener());
        }
        // load is called in the same call as initialize, not from an initialisation callback.
        UnityAds.load(placementId);
    }

    public void show(Activity activity, VideoShowListener listener) {
        Logger.i(TAG, "show: " + placementId);
        this.showListener = listener;
        UnityAds.show(activity, placementId);
    }

    private class UnityListener implements UnityAds.Listener {

        @Override
        public void onLoaded(String placement) {
            if (loadListener != null) {
                loadListener.onVideoLoad();
            }
        }

        @Override
        public void onError(String placement, String message) {
            if (loadListener != null) {
                // The placement and the message reach onError as its varargs, in that order.
                loadListener.onError(placement, message);
            }
        }

        @Override
        public void onStart(String placement) {
            // Show callbacks are dropped until the first show sets a listener.
            if (showListener != null) {
                showListener.onAdShow();
            }
        }

        @Override
        public void onClick(String placement) {
            if (showListener != null) {
                showListener.onClicked();
            }
        }

        @Override
        public void onFinish(String placement, UnityAds.FinishState state) {
            if (showListener == null) {
                return;
            }
            // COMPLETED maps to complete and SKIPPED to skip; any other finish state is passed on
            // as an error.
            if (state == UnityAds.FinishState.COMPLETED) {
                showListener.onVideoComplete();
            } else if (state == UnityAds.FinishState.SKIPPED) {
                showListener.onSkip();
            } else {
                showListener.onError();
            }
        }
    }
}
