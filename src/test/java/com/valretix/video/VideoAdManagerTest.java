/*
 * Checks VideoAdManager across every platform name in PLATFORMS in one run, with one config that
 * gives each platform its own block. The test waits until every block is ready and has reported
 * onAdsReady. It then shows each block in turn and drives it through VideoPlays to a COMPLETED
 * dismissal. Finally it checks that one impression was counted and that the block is no longer
 * ready. No failure may be recorded in the whole run.
 */
package com.valretix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.valretix.core.limit.ShowLimitManager;
import com.valretix.core.splash.VideoAdManager;
import com.valretix.factory.VideoPlatformManager;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;

/**
 * The host's rewarded video through VideoAdManager, once for a block served by each platform the
 * manager knows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    private static final String[] PLATFORMS = {"Yumi", "Vungle", "CentrixLink", "Uniplay", "Oneway",
            "Adview", "Mobvista", "Lmjoy", "Valretix", "GDT_YS", "Valretix_YS", "Kingsoft", "Toutiao",
            "Inmobi", "AdMob", "Unity", "Apponboard"};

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
    public void eachPlatformGetsReadyPlaysToTheEndAndCountsItsShow() {
        TestSdk.Config config = VideoPlays.serveMaterial(server);
        for (int i = 0; i < PLATFORMS.length; i++) {
            String name = PLATFORMS[i];
            // Block b-<name> gets show limit 1 and a third block id of 100 plus its index, e.g.
            // Yumi 100, Vungle 101, Apponboard 116.
            config.block("b-" + name, "1").app(name, "key-" + name, "secret-" + name)
                    .normal("b-" + name, name, String.valueOf(100 + i), 1);
        }
        // The answer is registered before init, so the manager's first config request already gets
        // it.
        server.answer(TestSdk.CONFIG_PATH, 1, config.json());
        Activity activity = TestSdk.init(TestSdk.activity());
        final VideoPlays.Host listener = new VideoPlays.Host();
        final VideoAdManager manager = VideoAdManager.get();
        manager.init(activity, listener);

        // (an isReady miss loads the config again: ask once the config is in)
        TestSdk.await("the first platform ready", () -> VideoPlays.count(listener, "ready ") > 0);
        for (final String name : PLATFORMS) {
            // Readiness is awaited per block, in the same order as the shows below.
            TestSdk.await(name + " ready", () -> manager.isReady("b-" + name));
            // most platforms report ready before their first show with an empty block id
            TestSdk.await(name + " onAdsReady", () -> VideoPlays.passTime() && listener.reportedReady(
                    VideoPlatformManager.getInstance().getPlatform(name)));
        }
        for (final String name : PLATFORMS) {
            final String block = "b-" + name;
            VideoPlays.waitShowInterval();
            // Shows run one after another, each waiting for its dismissal, so no two plays
            // overlap. waitShowInterval comes before each.
            manager.show(activity, block);
            TestSdk.await(name + " present",
                    () -> VideoPlays.drive(activity) && listener.has("present " + block));
            TestSdk.await(name + " completed", () -> VideoPlays.close(activity)
                    && listener.has("dismissed " + block + " COMPLETED"));
            // With show limit 1, one completed play gives the block an impression count of exactly
            // 1, and the block is then not ready.
            assertEquals(name, 1, ShowLimitManager.getShowLimit(block).getImpression());
            assertFalse(name, manager.isReady(block));
        }
        assertEquals(listener.events.toString(), 0, VideoPlays.count(listener, "failure"));
    }
}
