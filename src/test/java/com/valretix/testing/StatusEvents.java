/*
 * Records each AdStatusListener callback as a verb and a block id in a list the caller supplies,
 * so a test can share one list between listeners and read the order of everything they heard.
 */
package com.valretix.testing;

import com.valretix.ValretixAdsError;
import com.valretix.listener.AdStatusListener;

import java.util.List;

/** Writes down what an adapter tells its caller ("ready t1", "failed t1", "shown t1") in a list. */
public class StatusEvents implements AdStatusListener {

    private final List<String> events;

    public StatusEvents(List<String> events) {
        this.events = events;
    }

    @Override
    public void onCacheReady(String ourBlockId) {
        events.add("ready " + ourBlockId);
    }

    @Override
    public void onAdFailed(String ourBlockId, ValretixAdsError error, String msg) {
        // error and msg are dropped, as is instId below. Only which callback came, and for which
        // block, is kept.
        events.add("failed " + ourBlockId);
    }

    @Override
    public void onAdShow(String ourBlockId, String instId) {
        events.add("shown " + ourBlockId);
    }

    @Override
    public void onAdClick(String ourBlockId) {
        events.add("clicked " + ourBlockId);
    }

    @Override
    public void onAdClose(String ourBlockId) {
        events.add("closed " + ourBlockId);
    }
}
