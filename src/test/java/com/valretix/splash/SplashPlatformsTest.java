/*
 * Runs the same splash test once per platform name, each run with a fresh SplashFixture and a
 * config that names only that platform for BLOCK. Each run serves the platform's material and
 * creates and resumes a ValretixSplashAd. For _YS platforms it also finishes the template page so
 * the SDK calls setData. It then awaits the present, ends the ad the way that platform ends, and
 * checks that exactly one COMPLETED dismissal follows.
 */
package com.valretix.splash;

import static com.valretix.splash.SplashFixture.BLOCK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inmobi.ads.InMobiNative;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.valretix.ValretixSplashAd;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.List;

/**
 * A host shows a splash with a config that names one platform; the ad is shown, the user (or the
 * ad's own time) ends it, and the host hears onAdsPresent then onAdsDismissed, once and on the UI
 * thread.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SplashPlatformsTest {

    /**
     * The name pattern "{0}" labels each run with its platform string.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> platforms() {
        return Arrays.asList(new Object[][]{{"GDT"}, {"Adview"}, {"Inmobi"}, {"CentrixLink"},
                {"Toutiao"}, {"Valretix"}, {"Valretix_YS"}, {"GDT_YS"}});
    }

    private final String platform;
    private SplashFixture f;

    public SplashPlatformsTest(String platform) {
        this.platform = platform;
    }

    @Before
    public void setUp() throws Exception {
        f = new SplashFixture();
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    @Test
    public void showsTheAdAndTheHostHearsPresentThenDismissed() throws Exception {
        // Each platform gets an app key of <name>-app and a secret of <name>-secret. Only the
        // Inmobi entry takes the numeric third block id 1234567890; every other one takes
        // <name>-block.
        TestSdk.Config config = TestSdk.config().block(BLOCK, "0")
                .app(platform, platform + "-app", platform + "-secret")
                .normal(BLOCK, platform, "Inmobi".equals(platform) ? "1234567890" : platform + "-block", 1);
        // Material for the platforms that need more than a config: a served image URL for Inmobi,
        // an own DSP ad of type 4 or 5 for Valretix and Valretix_YS, and a NativeADDataRef with a
        // served icon and image for GDT_YS.
        if ("Inmobi".equals(platform)) {
            InMobiNative.servedImageUrl = f.image("img/inmobi.png");
        } else if ("Valretix".equals(platform)) {
            f.ownAd(4, platform + "-block");
        } else if ("Valretix_YS".equals(platform)) {
            f.ownAd(5, platform + "-block");
        } else if ("GDT_YS".equals(platform)) {
            NativeAD.served = new NativeADDataRef(f.image("img/gdt-icon.png"), f.image("img/gdt.png"),
                    "GDT ad", "desc", 4, true);
        }
        if (platform.endsWith("_YS")) {
            // Every _YS platform gets the served template zip and a templateShowTime of 5.
            config.global("templateUrl", f.template("tpl/splash.zip")).global("templateShowTime", "5");
        }
        f.server.answer(TestSdk.CONFIG_PATH, 4, config.json());
        final RecordingListener host = new RecordingListener();

        ValretixSplashAd splash = new ValretixSplashAd(f.activity, f.container, BLOCK, host);
        splash.onResume();

        if (platform.endsWith("_YS")) {
            TestSdk.await("the template page", () -> f.page() != null);
            // No page runs under Robolectric, so loadPage reports the page's end. The SDK then
            // loads a javascript: URL that calls setData with the ad's data.
            assertTrue(f.loadPage().startsWith("javascript:setData({"));
        }
        TestSdk.await("onAdsPresent", () -> !host.events.isEmpty());
        assertEquals("[present " + BLOCK + "]", host.events.toString());
        // getPlatformName must match the only platform in the config.
        assertEquals(platform, splash.getPlatformName());

        if (platform.endsWith("_YS")) {
            // The close comes from a thread other than the main one. The await below idles the
            // main looper, and that delivers the dismissal.
            f.pageClosesOnTheBridgeThread();
            assertEquals("[present " + BLOCK + "]", host.events.toString());  // not on the bridge thread
        } else if ("Inmobi".equals(platform) || "Valretix".equals(platform)) {
            SplashFixture.pass(5);  // these end when the ad's time is over
        } else {
            f.tapClose();
        }
        TestSdk.await("onAdsDismissed", () -> host.events.size() > 1);
        assertEquals("[present " + BLOCK + ", dismissed " + BLOCK + " COMPLETED]", host.events.toString());
        SplashFixture.pass(5);  // no timer of the ad dismisses it again
        assertEquals("[present " + BLOCK + ", dismissed " + BLOCK + " COMPLETED]", host.events.toString());
    }
}
