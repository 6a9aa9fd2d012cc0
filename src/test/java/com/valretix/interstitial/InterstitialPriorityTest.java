/*
 * Builds a config for block p1 with AdMob at priority index 2, GDT at index 1 and Adview as the
 * normal platform, and caps every priority entry at one show. After InterstitialAdManager.init, it
 * waits until each platform's adapter from InterstitialPlatformFactory reports the status the
 * await treats as ready. It then shows three times, reads which platform served from the prefix of
 * the ad text, and closes each ad before the next show. The expected order GDT, AdMob, Adview
 * follows from the lower index going first, each priority platform being spent after one show, and
 * the normal one serving last.
 */
package com.valretix.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valretix.core.splash.InterstitialAdManager;
import com.valretix.factory.InterstitialPlatformFactory;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * A block with two capped priority platforms and a normal one: shows go by priority index, a
 * priority platform's shows count against its own cap, then the normal platform serves.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialPriorityTest {

    private StubAdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void priorityPlatformsServeByIndexUntilTheirCapThenTheNormalOne() throws Exception {
        server = TestSdk.server();
        JSONObject data = TestSdk.config().block("p1", "0")
                .app("AdMob", "admob-app", "").app("GDT", "gdt-app", "").app("Adview", "adview-app", "")
                .priority("p1", "AdMob", "admob-unit", 2).priority("p1", "GDT", "gdt-pos", 1)
                .normal("p1", "Adview", "adview-pos", 1).data();
        // Each priority entry gets showNumber 1, so a single show exhausts it and the next show
        // moves on.
        JSONArray priority = data.getJSONArray("thirdBlockList").getJSONObject(0).getJSONArray("prioritConfig");
        for (int i = 0; i < priority.length(); i++) {
            priority.getJSONObject(i).put("showNumber", 1);
        }
        server.answer(TestSdk.CONFIG_PATH, 2, new JSONObject().put("ret", 0).put("data", data).toString());
        Activity activity = TestSdk.init(TestSdk.activity());
        final RecordingListener listener = new RecordingListener();
        InterstitialAdManager.get().init(activity, listener);
        // Awaiting each platform separately makes a timeout name the platform that never got
        // ready.
        for (final String name : new String[] {"AdMob", "GDT", "Adview"}) {
            TestSdk.await(name + " ready", () -> {
                BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform("p1", name);
                return platform != null && platform.getStatusCode("") == 2;
            });
        }
        assertTrue(InterstitialAdManager.get().isReady("p1"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // GDT (index 1) must come before AdMob (index 2), and Adview only once both one-show caps
        // are used.
        for (String name : new String[] {"GDT", "AdMob", "Adview"}) {
            // Cleared each turn so that has("present p1") matches only this show's event.
            listener.events.clear();
            InterstitialAdManager.get().show(activity, "p1");
            TestSdk.await(name + " present", () -> listener.has("present p1"));
            TextView ad = content.findViewWithTag(AdSurface.AD_TAG);
            assertTrue(ad.getText().toString(), ad.getText().toString().startsWith(name + " "));
            // Tapping the close view must produce dismissed COMPLETED. The child count of 0 checks
            // that the ad surface is gone before the next show adds one.
            content.findViewWithTag(AdSurface.CLOSE_TAG).performClick();
            TestSdk.await(name + " dismissed", () -> listener.has("dismissed p1 COMPLETED"));
            assertEquals(0, content.getChildCount());
        }
    }
}
