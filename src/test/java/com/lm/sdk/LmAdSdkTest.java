/*
 * Robolectric tests of the Lm SDK against a local stub server: each test points the SDK at the
 * stub's URL, initializes it with a canned pull reply and checks the listener callbacks in order,
 * the ad view placed in the activity, and the tracker hits the stub records. Background work is
 * awaited by polling, with the main looper idled between checks.
 */
package com.lm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lm.listener.LmListener;
import com.lm.sdk.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdSurface;
import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class LmAdSdkTest {
    private StubAdServer server;
    private Activity activity;

    /** Records the LmListener callbacks by name. */
    static class Calls implements LmListener {
        /**
         * Names are kept in arrival order, so tests compare the whole list by its toString, such
         * as "[initOk, present, click]".
         */
        final List<String> names = new ArrayList<String>();
        public void onAdPresent(String m) { names.add("present"); }
        public void onAdNoAd(String m) { names.add("noAd"); }
        public void onAdInitSucessed(String m) { names.add("initOk"); }
        public void onAdInitFailed(String m) { names.add("initFailed"); }
        public void onAdFailed(String m) { names.add("failed"); }
        public void onAdClosed(String m) { names.add("closed"); }
        public void onAdClick(String m) { names.add("click"); }
    }

    @Before
    public void setUp() throws Exception {
        server = StubAdServer.start();
        // Set before any SDK call so every request in the test goes to the stub;
        // HttpManager.mInstance is cleared so no instance made in an earlier test is reused.
        Consts.SERVER_URL = server.url();
        HttpManager.mInstance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tracker paths named in reply get an answer before any test fires them.
        server.answer("show", "ok").answer("click", "ok");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a pull reply with the given ret_code: space 5 maps to spacecode 1001 and space 6 to
     * 1002, and the show and click trackers point back at the stub so their hits can be counted.
     */
    private String reply(int retCode) {
        String u = server.url();
        return "{\"ret_code\":" + retCode + ",\"ret_msg\":\"m\",\"sdk\":{\"sdk_code\":\"" + Consts.HCM_CODE
                + "\",\"sdk_key\":\"hk\",\"space\":[{\"space_id\":5,\"spacecode\":\"1001\"},"
                + "{\"space_id\":6,\"spacecode\":\"1002\"}],\"tracker\":{\"show_start_trackers\":[\"" + u
                + "show\"],\"page_click_trackers\":[\"" + u + "click\"],\"page_down_trackers\":[],"
                + "\"page_install_trackers\":[]}}}";
    }

    /**
     * Polls for up to 10 seconds, idling the main looper before each check so posted callbacks run
     * and sleeping 20 ms between tries; on timeout it throws AssertionError and the test fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Callable<Boolean> has(final Calls calls, final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return calls.names.contains(name);
            }
        };
    }

    private Callable<Boolean> hit(final String path) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one hit is required, so a tracker fired twice never satisfies the wait
                // and the test times out.
                return server.hits(path).size() == 1;
            }
        };
    }

    private Calls init(String body) throws Exception {
        // A null body leaves the pull command without an answer; the failure test expects
        // initFailed then.
        if (body != null) {
            server.answer(Consts.PULL_CMD, body);
        }
        Calls calls = new Calls();
        LmAdSdk.adSdkInit(activity, calls, "app1", "ch1");
        // Waits for the first callback of any kind, so callers can assert on the whole list right
        // after.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !calls.names.isEmpty();
            }
        });
        return calls;
    }

    private View adIn(View root) {
        return root.findViewWithTag(AdSurface.AD_TAG);
    }

    @Test
    public void intervalAdShowsByServerSpaceAndFiresTrackers() throws Exception {
        // ret_code 0 gives exactly one initOk, and the pull request body must carry the app id
        // passed to adSdkInit.
        assertEquals("[initOk]", init(reply(0)).names.toString());
        assertTrue(server.hits(Consts.PULL_CMD).get(0).text().contains("app1"));

        Calls calls = new Calls();
        LmAdSdk.adIntervalInit(activity, 5, calls);
        waitFor(has(calls, "initOk"));
        View content = activity.findViewById(android.R.id.content);
        // Space 99 is not in the reply, so no tagged ad view appears under the content view.
        LmAdSdk.adIntervalShow(activity, 99);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adIn(content));

        // Space 5 maps to spacecode 1001, which the ad's text names; showing fires the show
        // tracker once and clicking fires the click tracker once.
        LmAdSdk.adIntervalShow(activity, 5);
        waitFor(hit("show"));
        TextView ad = (TextView) adIn(content);
        assertEquals("Interval ad 1001", ad.getText().toString());
        ad.performClick();
        waitFor(hit("click"));
        assertEquals("[initOk, present, click]", calls.names.toString());
    }

    @Test
    public void splashAndBannerGoWhereTheyAreAsked() throws Exception {
        init(reply(0));
        FrameLayout group = new FrameLayout(activity);
        // The splash ad goes into the given group as its single child, not into the activity's
        // content.
        LmAdSdk.showSplashAd(activity, group, 5, new Calls());
        assertEquals(1, group.getChildCount());

        View content = activity.findViewById(android.R.id.content);
        LmAdSdk.adBannerAdd(activity, 5, new Calls());
        assertNotNull(adIn(content));
        // Removing the banner leaves no tagged ad view under the content view.
        LmAdSdk.adBannerRemove(activity);
        assertNull(adIn(content));
    }

    @Test
    public void failedPullReachesInitFailed() throws Exception {
        // No answer, a non-zero ret_code and a body that is not JSON each end in a single
        // initFailed and nothing else.
        assertEquals("[initFailed]", init(null).names.toString());
        assertEquals("[initFailed]", init(reply(1)).names.toString());
        assertEquals("[initFailed]", init("not json").names.toString());
    }
}
