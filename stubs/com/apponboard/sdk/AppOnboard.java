/*
 * Stand-in for the Apponboard SDK's AppOnboard (com.apponboard.sdk): not the SDK, only the members
 * the project calls. init readies the zone; showPresentation shows a plain full-screen view over
 * the activity given to init, and its close button finishes the presentation as a success.
 */
package com.apponboard.sdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.AdSurface;

public final class AppOnboard {

    private static Activity activity;
    private static final Set<String> readyZones = Collections.synchronizedSet(new HashSet<String>());

    private AppOnboard() {
    }

    /** Readies the zone when the activity, app key and zone id are given. */
    public static void init(Activity act, String appKey, String zoneId) {
        activity = act;
        if (act != null && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(zoneId)) {
            readyZones.add(zoneId);
        }
    }

    public static boolean isZoneReady(String zoneId) {
        return zoneId != null && readyZones.contains(zoneId);
    }

    /** Plays the zone's presentation; a zone that is not ready finishes at once without success. */
    public static void showPresentation(final String zoneId, final AppOnboardPresentationListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !readyZones.remove(zoneId)) {
                    listener.onAppOnboardPresentationFinished(new AppOnboardPresentationResult(false));
                    return;
                }
                AdSurface.overActivity(activity, "Apponboard presentation", null, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppOnboardPresentationFinished(new AppOnboardPresentationResult(true));
                    }
                });
            }
        });
    }
}
