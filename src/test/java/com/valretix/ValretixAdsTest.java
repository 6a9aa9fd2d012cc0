/*
 * Checks the SDK's top-level entry points under Robolectric. A splash ad requested before init
 * fails at once, init makes isSdkReady true and asks the stub server for its time, and a
 * connectivity broadcast makes the interstitial manager request its config again. setUp gives each
 * test a fresh StubAdServer from TestSdk and tearDown stops it, so no server outlives its test.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.valretix.core.splash.InterstitialAdManager;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ValretixAdsTest {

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
    public void splashFailsBeforeInitAndTheSdkIsReadyAfter() {
        Activity activity = TestSdk.activity();
        RecordingListener listener = new RecordingListener();
        // Checked before init so that the failure below can be tied to the missing init.
        assertFalse(ValretixAds.isSdkReady());

        new ValretixSplashAd(activity, new FrameLayout(activity), "splash-1", listener);
        // No wait comes before this compare, so the listener must record the failure
        // synchronously, inside the constructor call.
        assertEquals("[failure splash-1 INITIALIZE_FAILED]", listener.events.toString());

        TestSdk.init(activity);
        assertTrue(ValretixAds.isSdkReady());
        // init reads the server clock: a GET of the config host
        TestSdk.await("the server-time request", () -> !server.hits("").isEmpty());
    }

    @Test
    public void connectivityChangesReachTheAdManagers() {
        Activity activity = TestSdk.init(TestSdk.activity());
        InterstitialAdManager.get().init(activity, new RecordingListener());
        // Waiting for exactly one config request first gives the broadcast a known count, which it
        // must raise to two.
        TestSdk.await("the first config request", () -> server.hits(TestSdk.CONFIG_PATH).size() == 1);

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSdk.await("a config request after the connectivity change",
                () -> server.hits(TestSdk.CONFIG_PATH).size() == 2);
    }
}
