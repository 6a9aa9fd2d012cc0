/*
 * Records each IValretixAdsListener callback as a short string in events, in call order, so tests
 * can compare the whole list or look up one entry with has.
 */
package com.valretix.testing;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

import java.util.ArrayList;
import java.util.List;

/**
 * A host listener that writes down what it is told, e.g. "present b1".
 */
public class RecordingListener implements IValretixAdsListener {

    public final List<String> events = new ArrayList<>();

    @Override
    public void onAdsReady(String blockId) {
        events.add("ready " + blockId);
    }

    @Override
    public void onAdsPresent(String blockId) {
        events.add("present " + blockId);
    }

    @Override
    public void onAdsClick(String blockId) {
        events.add("click " + blockId);
    }

    @Override
    public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
        // finishState is written through its toString, e.g. "dismissed splash-1 COMPLETED". The
        // failure line below keeps only the error and drops msg.
        events.add("dismissed " + blockId + " " + finishState);
    }

    @Override
    public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
        events.add("failure " + blockId + " " + error);
    }

    public boolean has(String event) {
        // Exact match on the whole string, so "failure b1" does not match "failure b1
        // INTERNAL_ERROR".
        return events.contains(event);
    }
}
