/*
 * Exercises splash adapters around a SplashFixture's server, activity and container. Some tests go
 * through ValretixSplashAd with a config naming one platform and a RecordingListener host,
 * expecting exactly present then dismissed COMPLETED. Others call an adapter's preload and show
 * directly with Heard, which records short event names and can show an adapter from onAdsReady.
 * Each test gets a new fixture, and tearDown stops its server.
 */
package com.valretix.splash;

import static com.valretix.splash.SplashFixture.BLOCK;
import static org.junit.Assert.assertEquals;

import com.inmobi.ads.InMobiNative;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;
import com.valretix.common.utils.Md5Utils;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.AdviewSplash;
import com.valretix.platform.splash.BaseSplash;
import com.valretix.platform.splash.InmobiSplash;
import com.valretix.platform.splash.ToutiaoSplashBridge;
import com.valretix.platform.splash2.GdtYsSplashAd;
import com.valretix.platform.splash2.ValretixYsSplashAd;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Splash adapters on the paths besides one show that the user ends: the host leaving and coming
 * back, an ad that loads before it is shown, a second preload, a destroy before any show.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdaptersTest {

    private SplashFixture f;
    /**
     * An inner class because it shows into the fixture's container; a new one comes with each test
     * instance.
     */
    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        f = new SplashFixture();
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    @Test
    public void adviewIsDismissedOnceHoweverOftenTheHostResumesAndMayBeDestroyedUnshown() {
        AdviewSplash unshown = new AdviewSplash();
        unshown.preload(f.activity, "adview-app", "", "adview-block", BLOCK, heard);
        // Destroying an adapter that was never shown must leave the rest of the test able to run.
        unshown.onDestroy();

        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("Adview", "adview-app", "").normal(BLOCK, "Adview", "adview-block", 1).json());
        RecordingListener host = new RecordingListener();
        ValretixSplashAd splash = new ValretixSplashAd(f.activity, f.container, BLOCK, host);
        // The splash is awaited only after onResume.
        splash.onResume();
        TestSdk.await("the splash", () -> f.hasClose());
        for (int i = 0; i < 2; i++) {  // the user leaves the app and comes back, twice
            // Pausing and resuming must not dismiss the ad again, because the final list allows
            // exactly one dismissal.
            splash.onPause();
            splash.onResume();
        }
        f.tapClose();
        assertEquals("[present " + BLOCK + ", dismissed " + BLOCK + " COMPLETED]", host.events.toString());
    }

    @Test
    public void centrixlinkClosedAfterItsTimeIsDismissedOnce() {
        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("CentrixLink", "cl-app", "cl-secret").normal(BLOCK, "CentrixLink", "cl-block", 1).json());
        RecordingListener host = new RecordingListener();
        new ValretixSplashAd(f.activity, f.container, BLOCK, host).onResume();
        TestSdk.await("the splash", () -> f.hasClose());
        // Time moves on before the close is tapped. If the end of the ad's time also dismissed it,
        // a second dismissed event would break the assertion.
        SplashFixture.pass(5);
        f.tapClose();
        assertEquals("[present " + BLOCK + ", dismissed " + BLOCK + " COMPLETED]", host.events.toString());
    }

    @Test
    public void inmobiShowsAnImageThatCameBeforeShow() throws Exception {
        String url = f.image("img/inmobi.png");
        // Set before the cached file name is derived from the same URL.
        InMobiNative.servedImageUrl = url;
        // on disk from an earlier show, so the image is there as soon as the ad loads
        ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "png",
                new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH + Md5Utils.md5(url)));
        InmobiSplash inmobi = new InmobiSplash();
        inmobi.preload(f.activity, "inmobi-app", "", "1234567890", BLOCK, heard);
        SplashFixture.pass(0);  // the ad loads
        inmobi.show(f.container, "", BLOCK);
        // No await: show on an ad that is ready, with its image already on disk, must present at
        // once.
        assertEquals("[ready, present]", heard.events.toString());
    }

    @Test
    public void toutiaoBridgeShowsWhenTheListenerShowsOnReady() {
        ToutiaoSplashBridge toutiao = new ToutiaoSplashBridge();
        // Makes Heard call show from inside onAdsReady, the re-entrant call the bridge must
        // handle.
        heard.showOnReady = toutiao;
        toutiao.preload(f.activity, "toutiao-app", "", "toutiao-code", BLOCK, heard);
        TestSdk.await("onAdsPresent", () -> heard.events.contains("present"));
        assertEquals("[ready, present]", heard.events.toString());
    }

    @Test
    public void aSecondPreloadOfATemplateSplashWaitsForItsNewAd() throws Exception {
        NativeAD.served = new NativeADDataRef(f.image("img/gdt-icon.png"), f.image("img/gdt.png"),
                "GDT ad", "desc", 4, true);
        f.ownAd(5, "ys-block");
        // The secret argument carries JSON with the show time and the template's htmlUrl.
        String secret = "{\"time\":\"5\",\"htmlUrl\":\"" + f.template("tpl/splash.zip") + "\"}";
        // Both template splash adapters go through the same sequence.
        for (BaseSplash ys : new BaseSplash[]{new GdtYsSplashAd(), new ValretixYsSplashAd()}) {
            // The container and events are reset for each adapter so that the second does not see
            // the first one's page or events.
            f.container.removeAllViews();
            heard.events.clear();
            heard.showOnReady = ys;
            ys.preload(f.activity, "ys-app", secret, "ys-block", BLOCK, heard);
            TestSdk.await("the page", () -> f.page() != null);
            f.loadPage();
            // With the container cleared, the later await passes only once the new ad's page has
            // been added.
            f.container.removeAllViews();

            ys.preload(f.activity, "ys-app", secret, "ys-block", BLOCK, heard);  // the page is on disk now
            // The second preload must not reuse the old ad: no new ready has come yet, even though
            // the page is on disk.
            assertEquals("[ready, present]", heard.events.toString());
            TestSdk.await("the page of the new ad", () -> f.page() != null);
            // One more ready and no second present, since the new page is not loaded here.
            assertEquals("[ready, present, ready]", heard.events.toString());
        }
    }

    /** What an adapter tells its listener; like the mediation, it may show the ad once ready. */
    private final class Heard implements SplashAdListener {
        /**
         * Copy-on-write because the await lambdas read it while adapter callbacks add to it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        BaseSplash showOnReady;

        @Override
        public void onAdsReady(String blockId) {
            events.add("ready");
            if (showOnReady != null) {
                // Always shows into the fixture container for BLOCK, whatever blockId the callback
                // got.
                showOnReady.show(f.container, "", BLOCK);
            }
        }

        @Override
        public void onAdsPresent(String blockId) {
            events.add("present");
        }

        @Override
        public void onAdSkip(long userTime) {
            events.add("skip");
        }

        @Override
        public void onAdsClick(String blockId) {
            events.add("click");
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            events.add("dismissed " + finishState);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            // Records the message, not the error, so the tests see the adapter's reason text.
            events.add("failure " + msg);
        }
    }
}
