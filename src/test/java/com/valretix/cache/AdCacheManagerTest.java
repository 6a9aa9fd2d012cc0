/*
 * Tests AdCacheManager.startDownload for video (type 1), interstitial (type 2) and native (type 5)
 * ads that the ad helper builds from JSON. Each download reports through a listener that appends
 * "name completed" or "name failed" to a shared list, which the tests poll. The checks cover where
 * each type's files land under ValretixAdsConfig's root paths and which AdInfo becomes the
 * manager's ready ad. They also check that a missing file fails only its own ad, and that an ad
 * failing while others wait in line still hears of its failure.
 */
package com.valretix.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.AdCacheManager;
import com.valretix.testing.TestSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    private StubAdServer server;
    private Activity activity;
    /**
     * Copy-on-write, because the download callbacks add from other threads while the test thread
     * reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.server();
        activity = TestSdk.init(TestSdk.activity());
        // Four paths hold material of distinct sizes. The 2048 bytes of clip.mp4 are the exact
        // length the first test waits for.
        server.answer("m/clip.mp4", new byte[2048])
                .answer("m/page.zip", new byte[512])
                .answer("m/full.png", new byte[256])
                .answer("m/icon.png", new byte[64]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One ad of {@code adType} whose material lies at the given server paths. */
    private AdData.AdInfo ad(int adType, String block, String extra, String icon) throws Exception {
        String url = server.url();
        JSONObject json = new JSONObject("{\"adInfos\":[{\"pAdType\":" + adType + ",\"pBlockId\":\""
                + block + "\",\"basicInfo\":{\"adId\":\"" + block + "\",\"iconUrl\":\""
                + (icon == null ? "" : url + icon) + "\"},\"extraInfo\":"
                + extra.replace("URL/", url) + "}]}");
        AdData data = new AdData();
        data.decode(json);
        return data.getAdInfos().get(0);
    }

    private DownloadListener record(final String name) {
        return new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long totalSize) {
            }

            @Override
            public void onDownloadCompleted() {
                events.add(name + " completed");
            }

            @Override
            public void onDownloadFailed(String msg) {
                events.add(name + " failed");
            }
        };
    }

    @Test
    public void eachTypeStoresItsMaterialAndBecomesTheReadyAd() throws Exception {
        AdData.AdInfo video = ad(1, "v1",
                "{\"videoUrl\":\"URL/m/clip.mp4\",\"htmlUrl\":\"URL/m/page.zip\"}", null);
        AdData.AdInfo interstitial = ad(2, "i1", "{\"imgUrls\":[\"URL/m/full.png\"]}", null);
        AdData.AdInfo nativeAd = ad(5, "n1", "{\"imgUrls\":[\"URL/m/full.png\"]}", "m/icon.png");
        AdCacheManager cache = AdCacheManager.getInstance();

        // All three downloads start back to back with no wait between them, so the manager has to
        // cope with them overlapping.
        cache.startDownload(activity, video, record("video"));
        cache.startDownload(activity, interstitial, record("interstitial"));
        cache.startDownload(activity, nativeAd, record("native"));
        TestSdk.await("all three ads", () -> events.containsAll(
                List.of("video completed", "interstitial completed", "native completed")));

        // Completion only checks that the files exist, and the video may still be writing when
        // the zip ends first: its bytes are awaited.
        File clip = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "clip.mp4");
        TestSdk.await("the whole video", () -> clip.length() == 2048);
        assertTrue(new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + "page.zip").exists());
        assertTrue(new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + "full.png").exists());
        // full.png is stored once under the interstitial root and again under the native root, and
        // the native ad keeps its icon beside its image.
        assertTrue(new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "full.png").exists());
        assertTrue(new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "icon.png").exists());
        assertSame(video, cache.getVideoAdInfoCache());
        assertSame(interstitial, cache.getInterstitialAdInfoCache());
        // Native ads are kept in a map keyed by block id, unlike the single video and interstitial
        // slots.
        assertSame(nativeAd, cache.getNativeAdInfoCache().get("n1"));
        TestSdk.await("the material reports", () -> TestSdk.events(server, 1).contains("04"));
    }

    @Test
    public void aMissingFileFailsThatAdAndTheNextAdIsDone() throws Exception {
        // The server never answers gone.mp4, so this ad's video fetch fails.
        AdData.AdInfo missing = ad(1, "v1",
                "{\"videoUrl\":\"URL/m/gone.mp4\",\"htmlUrl\":\"URL/m/page.zip\"}", null);
        AdData.AdInfo next = ad(1, "v2",
                "{\"videoUrl\":\"URL/m/clip.mp4\",\"htmlUrl\":\"URL/m/page.zip\"}", null);
        AdCacheManager cache = AdCacheManager.getInstance();

        cache.startDownload(activity, missing, record("v1"));
        TestSdk.await("the missing ad's failure", () -> events.contains("v1 failed"));
        cache.startDownload(activity, next, record("v2"));
        TestSdk.await("the next ad", () -> events.contains("v2 completed"));

        // The failed fetch must leave no partial file behind.
        assertFalse(new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "gone.mp4").exists());
        // The ready video slot ends on the ad that succeeded, not on the one that failed.
        assertSame(next, cache.getVideoAdInfoCache());
    }

    @Test
    public void anAdFailingWhileAnotherIsQueuedIsToldOfItsFailure() throws Exception {
        AdCacheManager cache = AdCacheManager.getInstance();
        // v1 has a videoUrl but no htmlUrl, while v2 has both. The wait below expects v1 to fail
        // and v2, queued behind it, to complete.
        cache.startDownload(activity, ad(1, "v1", "{\"videoUrl\":\"URL/m/clip.mp4\"}", null),
                record("v1"));
        cache.startDownload(activity, ad(1, "v2",
                "{\"videoUrl\":\"URL/m/clip.mp4\",\"htmlUrl\":\"URL/m/page.zip\"}", null),
                record("v2"));
        // i1 has an empty imgUrls list and must fail, while i2 must still complete behind it.
        cache.startDownload(activity, ad(2, "i1", "{\"imgUrls\":[]}", null), record("i1"));
        cache.startDownload(activity, ad(2, "i2", "{\"imgUrls\":[\"URL/m/full.png\"]}", null),
                record("i2"));
        // containsAll ignores order, because the video and interstitial downloads may finish in
        // any interleaving.
        TestSdk.await("both failures and both next ads", () -> events.containsAll(
                List.of("v1 failed", "v2 completed", "i1 failed", "i2 completed")));
    }
}
