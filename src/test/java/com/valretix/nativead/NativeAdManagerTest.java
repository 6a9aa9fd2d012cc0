/*
 * Runs the whole native flow on the singleton NativeAdManager. NativeAds.serve provides the images
 * and the own DSP ad. In the config, n1 has a daily limit of 3, the own platform as priority and
 * GDT and Inmobi as normal platforms, while n2 has Uniplay and Toutiao. After init the test waits
 * until NativeCacheManager holds an ad for every block and platform pair. It then takes one ad per
 * turn from getAdData, reports its exposure and a click, and checks both the listener events and
 * the reports the server received. It ends with a fourth n1 request hitting the show limit and an
 * n2 request with no network.
 */
package com.valretix.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeAD;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.core.splash.NativeAdManager;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubAdServer;

/**
 * The host's native flow over the five native platforms: init, an ad of each platform in turn,
 * exposure and click; then a block over its show limit, and no network. NativeAdManager is a
 * singleton, so the whole flow is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachPlatformIsHandedOutShownAndClickedThenShowLimitAndNoNetworkGiveNoAd() {
        final Activity activity = TestSdk.init(TestSdk.activity());
        // Must run before init so the DSP answer and images exist when the platforms load.
        NativeAds.serve(server, "n1");
        // The own platform's block id is our block id; n1 may show 3 ads a day.
        server.answer(TestSdk.CONFIG_PATH, 5, TestSdk.config().block("n1", "3").block("n2", "0")
                .app("Valretix", "own-app", "").app("GDT", "gdt-app", "").app("Inmobi", "im-app", "")
                .app("Uniplay", "uni-app", "").app("Toutiao", "tt-app", "")
                .priority("n1", "Valretix", "n1", 1)
                .normal("n1", "GDT", "gdt-pos", 1).normal("n1", "Inmobi", "1001", 0)
                .normal("n2", "Uniplay", "uni-id", 1).normal("n2", "Toutiao", "tt-code", 0).json());
        NativeAds.Recorder listener = new NativeAds.Recorder();
        final NativeAdManager manager = NativeAdManager.get();
        manager.init(activity, listener);

        // The expected getAdData order: for n1 the priority own platform first, then GDT with
        // weight 1 before Inmobi with weight 0; for n2, Uniplay with weight 1 before Toutiao with
        // weight 0.
        final String[][] turns = {{"n1", "Valretix"}, {"n1", "GDT"}, {"n1", "Inmobi"},
                {"n2", "Uniplay"}, {"n2", "Toutiao"}};
        // "loaded" events come once per block, so the cache is checked per platform to know that
        // all five are ready before any order is asserted.
        TestSdk.await("an ad of every platform", () -> {
            for (String[] turn : turns) {
                if (NativeCacheManager.getInstance().getNativeCache(turn[0], turn[1]) == null) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(listener.events.toString(), listener.events.contains("loaded n1")
                && listener.events.contains("loaded n2"));

        // Priority first, then by weight among the ready platforms; a shown platform reloads.
        for (String[] turn : turns) {
            final NativeAdBeanPro bean = manager.getAdData(turn[0]);
            assertEquals(turn[1], bean.platformName);
            View view = new FrameLayout(activity);
            // The click goes through onAdClick from the view's own listener, as a host would wire
            // it, and it comes after onAdExposure.
            view.setOnClickListener(v -> manager.onAdClick(v, bean));
            manager.onAdExposure(view, bean);
            view.performClick();
        }
        // Runs the callbacks posted to the main looper before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (String event : listener.events) {
            // "loaded" events are dropped and the rest sorted, so the comparison does not depend
            // on callback order across platforms.
            if (!event.startsWith("loaded")) {
                shown.add(event);
            }
        }
        Collections.sort(shown);
        // Three displays and clicks for n1 and two for n2, one of each per turn.
        assertEquals("[clicked n1, clicked n1, clicked n1, clicked n2, clicked n2, displayed n1, "
                + "displayed n1, displayed n1, displayed n2, displayed n2]", shown.toString());
        // Exactly one exposure and one click reached the GDT ad object: one turn, one forward of
        // each.
        assertEquals(1, NativeAD.served.exposures);
        assertEquals(1, NativeAD.served.clicks);
        TestSdk.await("the platforms' show and click reports", () -> {
            for (String[] turn : turns) {
                // Toutiao is left out of this per-platform check. Every other turn needs both
                // report types for its block, and the own ad's DSP show and click URLs must also
                // have been hit.
                if (!turn[1].equals("Toutiao") && !(NativeAds.reported(server, turn[1], "05", turn[0])
                        && NativeAds.reported(server, turn[1], "06", turn[0]))) {
                    return false;
                }
            }
            return !server.hits("dsp/show").isEmpty() && !server.hits("dsp/click").isEmpty();
        });

        // n1 has shown its 3 ads today.
        assertNull(manager.getAdData("n1"));
        // Checked without an await, so the 1704 failure must reach the listener from within the
        // getAdData call.
        assertTrue(listener.events.toString(), listener.events.contains("failed n1 1704"));
        // A null dspId matches a report from any platform, since this one is per block.
        TestSdk.await("the show-limit report", () -> NativeAds.reported(server, null, "1704", "n1"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the network makes the next n2 request return null and report 1703.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(manager.getAdData("n2"));
        TestSdk.await("the no-network report", () -> NativeAds.reported(server, null, "1703", "n2"));
    }
}
