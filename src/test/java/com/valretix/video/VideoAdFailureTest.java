/*
 * Checks that VideoAdManager.show reports INTERNAL_ERROR through onAdsFailure in two cases. The
 * first is a show made after the config request went out but before any config answer was
 * registered. The second is a show for a block whose only platform the answered config lists under
 * the block but not among the apps.
 */
package com.valretix.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valretix.core.splash.VideoAdManager;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;

/**
 * The host's show reaches onAdsFailure when the block has no video to play: before the config
 * came, and for a block whose platform the config's app list leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdFailureTest {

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
    public void showOnABlockWithoutAReadyVideoFails() {
        Activity activity = TestSdk.init(TestSdk.activity());
        RecordingListener listener = new RecordingListener();
        VideoAdManager manager = VideoAdManager.get();
        manager.init(activity, listener);
        // This waits only for the request. No CONFIG_PATH answer is registered yet, so b-ready
        // cannot have a video when it is shown.
        TestSdk.await("the config request", () -> !server.hits(TestSdk.CONFIG_PATH).isEmpty());

        VideoPlays.waitShowInterval();
        manager.show(activity, "b-ready");
        assertTrue(listener.events.toString(), listener.has("failure b-ready INTERNAL_ERROR"));

        // Vungle is in the block's config but not in the app list
        server.answer(TestSdk.CONFIG_PATH, 1, TestSdk.config().block("b-ready", "0").block("b-missing", "0")
                .app("Uniplay", "key-Uniplay", "").normal("b-ready", "Uniplay", "100", 1)
                .normal("b-missing", "Vungle", "101", 1).json());
        // b-ready turning ready proves the second config was taken in. So b-missing not being
        // ready is due to its absent app, not to a missing config.
        TestSdk.await("b-ready ready", () -> manager.isReady("b-ready"));
        assertFalse(manager.isReady("b-missing"));
        VideoPlays.waitShowInterval();
        manager.show(activity, "b-missing");
        assertTrue(listener.events.toString(), listener.has("failure b-missing INTERNAL_ERROR"));
    }
}
