/*
 * Tests NativeAdControl's request round against a local server. answerConfig sets the config JSON
 * the control fetches. request builds a fresh control, then pumps the main looper until the
 * LayerListener hears either an ad count or an error. roundRecord polls the report posted to the
 * config's log URL. Whether a round fills depends on the Plain provider's key and on the static
 * PlainFeed.stock. The last test exercises ProviderQueue alone, with no server.
 */
package com.zenrimex.nativefeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.nativecontrol.NativeAdControl;
import com.zenrimex.android.sdk.ads.nativecontrol.ProviderQueue;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.listener.LayerListener;
import com.zenrimex.android.sdk.ads.request.ConfigRequester;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plainfeed.PlainFeed;
import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdControlTest {
    private StubAdServer server;
    private Activity activity;
    private NativeAdControl control;
    /**
     * Holds what the listener heard, in arrival order: an Integer ad count or a LayerErrorCode.
     */
    private final List<Object> heard = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        // Robolectric binds a declared service for real only when asked to
        System.setProperty("robolectric.bindRealServices", "true");
        server = StubAdServer.start();
        // configUrl is static, so it must point at this test's server before any control is built.
        ConfigRequester.configUrl = server.url() + "native/config";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (control != null) {
            control.destroy();
        }
        server.stop();
        // stock is static and one test sets it to 0, so it is restored here for the tests after
        // it.
        PlainFeed.stock = Integer.MAX_VALUE;
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Two providers, the first with no layer in the app; the second answers with key {@code plainKey}. */
    private void answerConfig(String plainKey) {
        // "Missing" names a provider with no layer in the app, and "Plain" gets the key passed in;
        // feedsAdNumber 3 is the count the filling tests expect to hear.
        server.answer("native/config", "{\"result\":0,\"logUrl\":\"" + server.url() + "log\",\"feedsAdNumber\":3,"
                + "\"planTime\":\"7\",\"optimization\":1,\"providers\":[{\"providerName\":\"Missing\",\"key1\":\"m\"},"
                + "{\"providerName\":\"Plain\",\"key1\":\"" + plainKey + "\"}]}");
    }

    private void request() {
        // Clearing matters for the test that calls request twice; otherwise the second wait would
        // end at once on the first round's answer.
        heard.clear();
        control = new NativeAdControl(activity, "feed-1");
        // The padded channel id is checked later as "ch", so the request must carry it trimmed.
        control.setChannelId(" ch ");
        control.setVersionName("2.0");
        control.setLayerListener(new LayerListener() {
            @Override
            public void onLayerPrepared(int adCount) {
                heard.add(adCount);
            }

            @Override
            public void onLayerFailed(LayerErrorCode error) {
                heard.add(error);
            }
        });
        control.requestAd();
        // The loop gives up after 10 s with heard still empty, leaving the test's assertions to
        // report the failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** The "round" record of the report the log URL got, once it arrives. */
    private JSONObject roundRecord() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (StubAdServer.Hit hit : server.hits("log")) {
                // Only the first record of each posted report is read, and hits are read again on
                // each 20 ms pass until a "round" record shows up.
                JSONObject record = new JSONObject(hit.text()).getJSONArray("records").getJSONObject(0);
                if ("round".equals(record.getString("event"))) {
                    return record;
                }
            }
            sleep();
        }
        throw new AssertionError("no round report");
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void skipsProviderWithoutLayerAndHandsOutAdsInOrder() throws Exception {
        answerConfig("feed");
        request();

        // One onLayerPrepared call with 3, matching feedsAdNumber; popAd then hands the ads out in
        // order and gives null after the third.
        assertEquals(Arrays.<Object>asList(3), heard);
        assertEquals("feed #1", control.popAd().getTitle());
        assertEquals("feed #2", control.popAd().getTitle());
        assertEquals("feed #3", control.popAd().getTitle());
        assertNull(control.popAd());
        assertEquals(LayerErrorCode.CODE_SUCCESS.getCode(), roundRecord().getInt("code"));
        JSONObject asked = new JSONObject(server.hits("native/config").get(0).text());
        // The config request's body carries the feed id as yumiId.
        assertEquals("feed-1", asked.getString("yumiId"));
        assertEquals("ch", asked.getString("channelId"));
    }

    @Test
    public void noProviderLeftFailsWithNoFill() throws Exception {
        // With an empty key for Plain and Missing having no layer, no provider is left; the round
        // reports CODE_FAILED and the listener hears ERROR_NO_FILL.
        answerConfig("");
        request();

        assertEquals(Arrays.<Object>asList(LayerErrorCode.ERROR_NO_FILL), heard);
        assertEquals(LayerErrorCode.CODE_FAILED.getCode(), roundRecord().getInt("code"));
    }

    @Test
    public void configWithNoLayerInTheAppFailsWithNoFill() {
        // This config has no logUrl, so the test checks only the listener.
        server.answer("native/config", "{\"result\":0,\"feedsAdNumber\":3,\"optimization\":1,"
                + "\"providers\":[{\"providerName\":\"Missing\",\"key1\":\"m\"}]}");
        request();

        assertEquals(Arrays.<Object>asList(LayerErrorCode.ERROR_NO_FILL), heard);
    }

    @Test
    public void providerWithNoAdsMovesTheRoundOn() {
        // A stock of 0 leaves Plain with no ads, and with Missing skipped the round ends in no
        // fill.
        PlainFeed.stock = 0;
        answerConfig("feed");
        request();

        assertEquals(Arrays.<Object>asList(LayerErrorCode.ERROR_NO_FILL), heard);
    }

    @Test
    public void storedConfigFillsTheNextControlWithoutTheServer() {
        answerConfig("feed");
        request();
        control.destroy();
        // Once the server forgets the config, the second control can fill only from what the first
        // one stored; request replaces control, so tearDown destroys the second control.
        server.forget("native/config");

        request();

        assertEquals(Arrays.<Object>asList(3), heard);
        assertEquals("feed #1", control.popAd().getTitle());
    }

    @Test
    public void queueDrawsByWeightUnlessOptimizedAndDropsFailedProviders() {
        ProviderConfig none = new ProviderConfig("A", "", 0);
        ProviderConfig some = new ProviderConfig("B", "", 5);
        // With false, B, whose third value is 5, comes out before A, whose third value is 0, and
        // the queue then runs dry.
        ProviderQueue weighted = new ProviderQueue(Arrays.asList(none, some), false);
        assertEquals(some, weighted.poll());
        assertEquals(none, weighted.poll());
        assertNull(weighted.poll());

        ProviderQueue ordered = new ProviderQueue(Arrays.asList(none, some), true);
        // With true, the list order holds; after A is marked failed, reset brings back only B, and
        // once B is polled and marked failed the queue is empty.
        assertEquals(none, ordered.poll());
        ordered.markFailed(none);
        ordered.reset();
        assertEquals(some, ordered.poll());
        ordered.markFailed(some);
        assertTrue(ordered.isEmpty());
    }
}
