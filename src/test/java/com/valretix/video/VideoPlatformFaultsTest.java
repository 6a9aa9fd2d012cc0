/*
 * Drives each video platform the way its manager would, through preload and then show, and records
 * every callback in a shared Events listener as a short string such as "started b-im". Assertions
 * then check either the exact list or only its last entry. setUp takes the server and activity
 * from TestSdk, and tearDown stops the server after every test. Some tests finish the first
 * activity and show on a second one, then search that second window for the view tagged
 * AdSurface.CLOSE_TAG to prove where the ad attached. Close-before-end tests set a static
 * closedBeforeEnd flag before showing and end the play with VideoPlays.close.
 */
package com.valretix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;
import com.valretix.ValretixAdsError;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.video.ApponboardVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideoPlatform;
import com.valretix.platform.video.InMobiVideoPlatform;
import com.valretix.platform.video.OnewayRewardVideo;
import com.valretix.platform.video.ToutiaoRewardVideo;
import com.valretix.platform.video.YumiVideoPlatform;
import com.valretix.testing.TestSdk;
import com.zenrimex.android.sdk.ads.publish.g;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * Video platforms driven as VideoAdManager drives them, on the paths where a platform must still
 * answer: a show with no ready ad, a close before the video's end, a show from a second activity
 * after the first finished, and a preload while another one is polling.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlatformFaultsTest {

    private StubAdServer server;
    private Activity activity;
    /**
     * JUnit 4 builds a new test instance for each test method, so every test starts with an empty
     * Events record.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.server();
        activity = TestSdk.init(TestSdk.activity());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inMobiShowBeforeTheAdIsReadyFailsAndACloseBeforeTheRewardFinishesUnrewarded() {
        final InMobiVideoPlatform inMobi = new InMobiVideoPlatform();
        inMobi.preload(activity, "im-account", "1001", "", events);
        // the load has not answered yet
        inMobi.show(activity, "", "b-im");
        // Comparing the whole list's text demands exactly one entry, so no loaded or started event
        // may come before or after the failed show.
        assertEquals("[playFailed b-im]", events.toString());

        // The same instance must still reach status 2 after a failed show, so the early show must
        // not spoil the pending load.
        TestSdk.await("InMobi ready", () -> inMobi.getStatusCode() == 2);
        // The flag is static, so it has to be set before the show it should affect; here it is set
        // after the ready wait and acts on the second show.
        InMobiInterstitial.closedBeforeEnd = true;
        inMobi.show(activity, "", "b-im");
        // Closing before the started event could find no ad view in the window yet, and then close
        // would click nothing and no finished event would be recorded.
        TestSdk.await("InMobi started", () -> events.contains("started b-im"));
        VideoPlays.close(activity);
        // last() is used rather than the whole list, because playFailed and started from this test
        // stay in the list; "false" is the isCompletePlay flag.
        assertEquals("finished b-im false", events.last());
    }

    @Test
    public void yumiCloseBeforeTheIncentiveIsNotRewarded() {
        final YumiVideoPlatform yumi = new YumiVideoPlatform();
        yumi.preload(activity, "yumi-slot", "", "", events);
        TestSdk.await("Yumi ready", () -> yumi.getStatusCode() == 2);
        g.closedBeforeEnd = true;
        yumi.show(activity, "", "b-yumi");
        TestSdk.await("Yumi started", () -> events.contains("started b-yumi"));
        VideoPlays.close(activity);
        // An early close must report isCompletePlay false, so the block id is finished without
        // reward.
        assertEquals("finished b-yumi false", events.last());
    }

    @Test
    public void centrixLinkPlaysOnTheActivityGivenToShow() {
        final CentrixLinkVideoPlatform centrixLink = new CentrixLinkVideoPlatform();
        centrixLink.preload(activity, "cl-key", "", "cl-secret", events);
        TestSdk.await("CentrixLink ready", () -> centrixLink.getStatusCode() == 2);
        // The first activity is finished before show, so the close-tagged view can only turn up in
        // the second window if the platform attaches to the activity passed to show rather than
        // the one given to preload.
        activity.finish();
        Activity second = TestSdk.activity();
        centrixLink.show(second, "", "b-cl");
        TestSdk.await("CentrixLink started", () -> events.contains("started b-cl"));
        assertNotNull(second.getWindow().getDecorView().findViewWithTag(AdSurface.CLOSE_TAG));
    }

    @Test
    public void onewayShowBeforeTheAdIsReadyFailsAndAShowPlaysOnTheActivityGivenToShow() {
        final OnewayRewardVideo oneway = new OnewayRewardVideo();
        oneway.preload(activity, "ow-key", "", "", events);
        oneway.show(activity, "", "b-ow");
        assertEquals("[playFailed b-ow]", events.toString());

        // This is the same instance that failed the early show, so its load has to survive that
        // failure.
        TestSdk.await("Oneway ready", () -> oneway.getStatusCode() == 2);
        activity.finish();
        Activity second = TestSdk.activity();
        oneway.show(second, "", "b-ow");
        TestSdk.await("Oneway started", () -> events.contains("started b-ow"));
        assertNotNull(second.getWindow().getDecorView().findViewWithTag(AdSurface.CLOSE_TAG));
    }

    @Test
    public void toutiaoShowBeforeTheAdIsReadyFails() {
        ToutiaoRewardVideo toutiao = new ToutiaoRewardVideo();
        // Show follows preload with no wait, so it meets a load that has not answered yet.
        toutiao.preload(activity, "tt-app", "tt-code", "", events);
        toutiao.show(activity, "", "b-tt");
        assertEquals("[playFailed b-tt]", events.toString());
    }

    @Test
    public void apponboardPreloadWhileAnotherIsPollingFails() {
        // The first preload gets its own throwaway Events, so only the second preload's callbacks
        // reach events; the two platforms are separate instances, yet the test expects the second
        // to fail while the first is still polling.
        new ApponboardVideoPlatform().preload(activity, "ao-key", "zone-1", "", new Events());
        new ApponboardVideoPlatform().preload(activity, "ao-key", "zone-2", "", events);
        // The list's text is the assertion message, so a failure prints every recorded event.
        assertTrue(events.toString(), events.contains("loadFailed "));
    }

    /** What a platform tells VideoAdManager, in order ("started b-im", "finished b-im true", ...). */
    private static final class Events implements MediationVideoListener {
        /**
         * The test thread reads this list while platform callbacks add to it, so every access goes
         * through the synchronized wrapper.
         */
        private final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        boolean contains(String event) {
            return list.contains(event);
        }

        String last() {
            // On an empty list this asks for index -1 and throws IndexOutOfBoundsException, so
            // callers wait for an event first.
            return list.get(list.size() - 1);
        }

        @Override
        public String toString() {
            return list.toString();
        }

        @Override
        public void onAdLoaded(String blockId) {
            list.add("loaded " + blockId);
        }

        @Override
        public void onAdLoadFailed(String blockId, ValretixAdsError error, String msg) {
            // Only the block id is kept; error and msg are dropped, so tests cannot tell one
            // failure kind from another.
            list.add("loadFailed " + blockId);
        }

        @Override
        public void onVideoStarted(String blockId, String platformName) {
            // The platform name is dropped, so "started b-cl" reads the same whichever platform
            // played.
            list.add("started " + blockId);
        }

        @Override
        public void onVideoFinished(String blockId, boolean isCompletePlay) {
            // For example, an early close of b-im is recorded as "finished b-im false".
            list.add("finished " + blockId + " " + isCompletePlay);
        }

        @Override
        public void onVideoClicked(String blockId) {
            list.add("clicked " + blockId);
        }

        @Override
        public void onPlayFailed(String blockId) {
            list.add("playFailed " + blockId);
        }
    }
}
