/*
 * Tests how ConfigManager syncs aggregation and DSP configs against the stub server, and the
 * per-type stores it hands out through getConfigProcessor. The shared ConfigCallback records each
 * result as "complete" or "error code" in one list, which the tests poll. The cases cover a good
 * reply filling the store and sending the app key, and a failed request falling back to a copy in
 * LocalStorage. They also cover replies with a nonzero ret or no serverInfo taking the error path,
 * macro replacement in DSP ad URLs, and the not-ready lists holding each block once.
 */
package com.valretix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LocalStorage;
import com.valretix.core.ConfigCallback;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.InterstitialConfigManager;
import com.valretix.core.config.NativeConfigManager;
import com.valretix.core.config.VideoConfigManager;
import com.valretix.testing.TestSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private StubAdServer server;
    private final List<String> results = new ArrayList<>();

    private final ConfigCallback callback = new ConfigCallback() {
        @Override
        public void onComplete(Object... args) {
            results.add("complete");
        }

        @Override
        public void onError(int code, String msg) {
            results.add("error " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSdk.server();
        TestSdk.init(TestSdk.activity());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitResult() {
        TestSdk.await("the config callback", () -> !results.isEmpty());
    }

    /**
     * Two blocks on one GDT app, b1 as a normal entry and b2 as a priority entry. The store counts
     * and the one-per-list checks below rest on this split.
     */
    private static TestSdk.Config twoBlocks() {
        return TestSdk.config()
                .block("b1", "0").block("b2", "3")
                .app("GDT", "gdt-app", "gdt-secret")
                .normal("b1", "GDT", "gdt-1", 1).priority("b2", "GDT", "gdt-2", 1);
    }

    @Test
    public void aggregationConfigFillsTheStoreAndReportsWithTheAppKey() throws Exception {
        // Registered for ad type 5, the type synced next.
        server.answer(TestSdk.CONFIG_PATH, 5, twoBlocks().json());

        ConfigManager.getInstance().syncAggregationConfig(5, "GDT", callback);
        awaitResult();

        assertEquals("[complete]", results.toString());
        NativeConfigManager store =
                (NativeConfigManager) ConfigManager.getInstance().getConfigProcessor(5, null);
        // Two blocks go in, so two app block entries must come out.
        assertEquals(2, store.getAppBlockInfo().size());
        assertTrue(store.getThirdPartyBlockInfos().keySet().containsAll(List.of("b1", "b2")));
        assertEquals("gdt-app", store.getThirdPartyAppInfo().get("GDT").getThirdPartyAppkey());
        assertEquals("config-1", store.getServerInfo().getConfigId());

        // The first hit on the config path is the request. Its adType and app.appKey must echo the
        // sync's type and TestSdk.APP_KEY.
        JSONObject request = new JSONObject(server.hits(TestSdk.CONFIG_PATH).get(0).text());
        assertEquals(5, request.getInt("adType"));
        assertEquals(TestSdk.APP_KEY, request.getJSONObject("app").getString("appKey"));
        TestSdk.await("the config request report", () -> TestSdk.events(server, 5).contains("01"));
        // The first report body carries the same app key.
        assertEquals(TestSdk.APP_KEY, TestSdk.reports(server).get(0).getString("appKey"));
    }

    @Test
    public void aFailedRequestFallsBackToTheStoredCopy() {
        // No reply is registered for type 1, so the request fails. The manager must then use the
        // data stored under video_data and still report complete, with both blocks loaded.
        LocalStorage.putString("video_data", twoBlocks().data().toString());

        ConfigManager.getInstance().syncAggregationConfig(1, "GDT", callback);
        awaitResult();

        assertEquals("[complete]", results.toString());
        VideoConfigManager store =
                (VideoConfigManager) ConfigManager.getInstance().getConfigProcessor(1, null);
        assertEquals(2, store.getThirdPartyBlockInfos().size());
    }

    @Test
    public void aBadReplyTakesTheErrorPath() throws Exception {
        // First error case: a nonzero ret.
        server.answer(TestSdk.CONFIG_PATH, 2, twoBlocks().ret(1).json());
        ConfigManager.getInstance().syncAggregationConfig(2, "GDT", callback);
        awaitResult();

        // Second error case: ret is 0, but serverInfo is put as null. org.json's put with a null
        // value removes the key, so the data arrives without serverInfo.
        String incomplete = "{\"ret\":0,\"data\":" + twoBlocks().data().put("serverInfo", null) + "}";
        server.answer(TestSdk.CONFIG_PATH, 2, incomplete);
        ConfigManager.getInstance().syncAggregationConfig(2, "GDT", callback);
        TestSdk.await("the second callback", () -> results.size() == 2);

        assertEquals("[error -1, error -1]", results.toString());
        // Neither bad reply may leave a global config behind in the type-2 store.
        assertNull(ConfigManager.getInstance().getConfigProcessor(2, null).getGlobalConfig());
    }

    @Test
    public void dspConfigIsStoredWithItsMacrosReplaced() throws Exception {
        // The target URL carries the {CPID}, {CRID} and {OS} macros and the click URL carries
        // {TS}. The asserts expect adId ad-7, originalityId cr-9 and 0 in their places, and a run
        // of digits for {TS}.
        String dsp = "{\"ret\":0,\"data\":{\"bidId\":\"bid-9\",\"adInfos\":[{\"pAdType\":4,"
                + "\"pBlockId\":\"s1\",\"basicInfo\":{\"adId\":\"ad-7\",\"originalityId\":\"cr-9\","
                + "\"targetUrl\":\"http://t/{CPID}/{CRID}/{OS}\"},\"eventTraking\":"
                + "{\"reportDataClickUrls\":[\"http://c/?ts={TS}\"]}}]}}";
        server.answer(TestSdk.DSP_PATH, 4, dsp);
        List<String> finished = new ArrayList<>();

        // syncConfig hands the finished block id to its last argument, collected here by
        // finished::add.
        ConfigManager.getInstance().syncConfig(1, 4, TestSdk.APP_KEY, "s1", null, finished::add);
        TestSdk.await("the DSP config", () -> !finished.isEmpty());

        assertEquals("[s1]", finished.toString());
        AdData adData = ConfigManager.getInstance().getConfigProcessor(4, "s1").getAdData();
        assertEquals("bid-9", adData.getBidId());
        AdData.AdInfo ad = adData.getAdInfos().get(0);
        assertEquals("http://t/ad-7/cr-9/0", ad.getBasicInfo().getTargetUrl());
        String click = ad.getEventTraking().getReportDataClickUrls().get(0);
        assertFalse(click, click.contains("{TS}"));
        // The URL is passed as the message, so a failure shows what the replacement produced.
        assertTrue(click, click.matches("http://c/\\?ts=\\d+"));
    }

    @Test
    public void theNotReadyListsHoldEachBlockOnce() {
        // Types 2 and 5 get the same two-block config.
        server.answer(TestSdk.CONFIG_PATH, 2, twoBlocks().json())
                .answer(TestSdk.CONFIG_PATH, 5, twoBlocks().json());
        ConfigManager.getInstance().syncAggregationConfig(2, "GDT", callback);
        ConfigManager.getInstance().syncAggregationConfig(5, "GDT", callback);
        TestSdk.await("both configs", () -> results.size() == 2);

        InterstitialConfigManager interstitial =
                (InterstitialConfigManager) ConfigManager.getInstance().getConfigProcessor(2, null);
        NativeConfigManager nativeStore =
                (NativeConfigManager) ConfigManager.getInstance().getConfigProcessor(5, null);
        // Each list must hold exactly one entry, b2 in the priority list and b1 in the normal
        // list. A duplicate would make a size of 2.
        assertEquals(1, interstitial.getNotReadyPriorit().size());
        assertEquals(1, interstitial.getNotReadyNormal().size());
        assertEquals(1, nativeStore.getNotReadyPriorit().size());
        assertEquals(1, nativeStore.getNotReadyNormal().size());
    }
}
