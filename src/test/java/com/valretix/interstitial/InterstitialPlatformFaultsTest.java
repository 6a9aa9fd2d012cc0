/*
 * Checks that two LmjoyInterstitialAdapter instances that preload the same space while the SDK is
 * still starting up both become ready, and that a show lands on the activity passed to show. The
 * server answers the pull command with one space, and Consts.SERVER_URL points the SDK at that
 * server. One StatusEvents listener collects "ready"/"shown" strings keyed by block id for both
 * adapters. The test then finishes the preload activity and shows the second block on a fresh one.
 */
package com.valretix.interstitial;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lm.sdk.Consts;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.interstitial.LmjoyInterstitialAdapter;
import com.valretix.testing.StatusEvents;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * Interstitial platforms driven as InterstitialAdManager drives them: two blocks of one platform
 * preloading while its SDK still initializes, and a show from a second activity.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialPlatformFaultsTest {

    /**
     * Created inside the test body; tearDown stops it after each run.
     */
    private StubAdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lmjoyBlocksPreloadedDuringInitBothLoadAndShowOnTheActivityGivenToShow() throws Exception {
        server = TestSdk.server();
        // Set before TestSdk.init so the SDK's pull request goes to this server.
        Consts.SERVER_URL = server.url();
        server.answer(Consts.PULL_CMD, "{\"ret_code\":0,\"ret_msg\":\"m\",\"sdk\":{\"sdk_code\":\""
                + Consts.HCM_CODE + "\",\"sdk_key\":\"hk\",\"space\":[{\"space_id\":7,"
                + "\"spacecode\":\"1001\"}],\"tracker\":{\"show_start_trackers\":[],"
                + "\"page_click_trackers\":[],\"page_down_trackers\":[],\"page_install_trackers\":[]}}}");
        Activity activity = TestSdk.init(TestSdk.activity());
        // Synchronized because the await lambdas read it while listener callbacks add to it.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        AdStatusListener host = new StatusEvents(events);
        LmjoyInterstitialAdapter first = new LmjoyInterstitialAdapter();
        LmjoyInterstitialAdapter second = new LmjoyInterstitialAdapter();
        // Both preloads are issued back to back before initialization has finished. The distinct
        // block ids i-1 and i-2 let each ready event be told apart.
        first.preload(activity, "lm-app", "7", "", "i-1", host);
        second.preload(activity, "lm-app", "7", "", "i-2", host);
        TestSdk.await("both blocks ready", () -> events.contains("ready i-1") && events.contains("ready i-2"));

        // Once the preload activity is finished, the assertion on the other activity's decor view
        // can only pass if show attached the ad to the activity it was given.
        activity.finish();
        Activity other = TestSdk.activity();
        second.show(other, "", "i-2");
        TestSdk.await("i-2 shown", () -> events.contains("shown i-2"));
        assertNotNull(other.getWindow().getDecorView().findViewWithTag(AdSurface.AD_TAG));
    }
}
