/*
 * Calls native adapters directly with a StatusEvents listener, the way the manager and host would.
 * The Toutiao test preloads without an app id so the load fails, and retries once from inside
 * onAdFailed. It then sets an app id and preloads with a listener that calls show from inside
 * onCacheReady, and checks the exact event order. The Uniplay test preloads once with an empty
 * block id and then with u1, and expects u1 to become ready.
 */
package com.valretix.nativead;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.nativead.ToutiaoNativeAdapter;
import com.valretix.platform.nativead.UniplayNativeAdapter;
import com.valretix.testing.StatusEvents;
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
 * Native platforms driven as NativeAdManager and its host drive them: a retry from the failure
 * callback, a show from the cache-ready callback, and a first preload with no block id.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePlatformFaultsTest {

    private StubAdServer server;
    private Activity activity;
    /**
     * A fresh list for each test, since JUnit creates a new instance per test method.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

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
    public void toutiaoRetriesFromItsFailureAndShowsFromItsCacheReady() {
        final ToutiaoNativeAdapter toutiao = new ToutiaoNativeAdapter();
        AdStatusListener host = new StatusEvents(events) {
            @Override
            public void onCacheReady(String ourBlockId) {
                super.onCacheReady(ourBlockId);
                // show is called re-entrantly from onCacheReady, with the ad the adapter has just
                // cached under this block id and "Toutiao".
                toutiao.show(activity, NativeCacheManager.getInstance().getNativeCache(ourBlockId, "Toutiao"),
                        new FrameLayout(activity));
            }

            @Override
            public void onAdFailed(String ourBlockId, ValretixAdsError error, String msg) {
                super.onAdFailed(ourBlockId, error, msg);
                // A size of 1 means only the first failure has been recorded, so exactly one retry
                // is made. The retry's failure brings the size to 2 and ends the chain.
                if (events.size() == 1) {
                    toutiao.preload(activity, "", "tt-code", "", ourBlockId, this);
                }
            }
        };
        // with no app id the SDK fails each load
        toutiao.preload(activity, "", "tt-code", "", "t1", host);
        TestSdk.await("the retry's failure", () -> events.size() == 2);

        // The app id is set on the SDK manager before the third preload, so that this load can
        // succeed.
        TTAdManagerFactory.getInstance(activity).setAppId("tt-app");
        toutiao.preload(activity, "tt-app", "tt-code", "", "t1", host);
        TestSdk.await("the show", () -> events.contains("shown t1"));
        // The order shows that no failure came after the retry and that show ran after ready.
        assertEquals("[failed t1, failed t1, ready t1, shown t1]", events.toString());
    }

    @Test
    public void uniplayLoadsTheBlockAfterAPreloadWithNoBlockId() {
        // Needed so the Uniplay load finds its icon and image URLs on the server.
        NativeAds.serve(server, "n1");
        UniplayNativeAdapter uniplay = new UniplayNativeAdapter();
        StatusEvents host = new StatusEvents(events);
        // The first preload has an empty block id. The one with u1 must still load and report
        // ready for u1.
        uniplay.preload(activity, "uni-app", "uni-id", "", "", host);
        uniplay.preload(activity, "uni-app", "uni-id", "", "u1", host);
        TestSdk.await("u1 ready", () -> events.contains("ready u1"));
    }
}
