/*
 * Parameterized over a platform and the piece that is missing. Each case configures BLOCK with
 * that one platform and sets up the server answers or SDK class fields so that the named piece is
 * absent. It then expects the ValretixSplashAd host to receive exactly one failure with
 * INTERNAL_ERROR. Template platforms, those ending in _YS, also get a templateUrl and
 * templateShowTime; for "no page" the URL points at a zip the server never registered.
 */
package com.valretix.splash;

import static com.valretix.splash.SplashFixture.BLOCK;
import static org.junit.Assert.assertEquals;

import com.inmobi.ads.InMobiNative;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.valretix.ValretixSplashAd;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.List;

/**
 * A host asks for a splash whose platform cannot have its ad (no ad served, the ad without its
 * image, the template page not there): the host hears the failure when the platform learns it, not
 * only when the 3 s preload time is over (the clock stands still here).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SplashFailuresTest {

    /**
     * Names each case by both parameters, for example "GDT_YS no image".
     */
    @Parameters(name = "{0} {1}")
    public static List<Object[]> cases() {
        return Arrays.asList(new Object[][]{{"Valretix", "no ad"}, {"Inmobi", "no screenshots"},
                {"GDT_YS", "no ad"}, {"GDT_YS", "no image"}, {"GDT_YS", "no page"},
                {"Valretix_YS", "no ad"}, {"Valretix_YS", "no page"}});
    }

    /**
     * A successful answer whose adInfos list is empty.
     */
    private static final String NO_AD = "{\"ret\":0,\"data\":{\"bidId\":\"bid\",\"adInfos\":[]}}";

    private final String platform;
    private final String missing;
    private SplashFixture f;

    public SplashFailuresTest(String platform, String missing) {
        this.platform = platform;
        this.missing = missing;
    }

    @Before
    public void setUp() throws Exception {
        f = new SplashFixture();
    }

    @After
    public void tearDown() {
        // Reset so that later tests using InMobiNative are not served the content without
        // screenshots.
        InMobiNative.servedContent = null;
        f.server.stop();
    }

    @Test
    public void theHostHearsTheFailure() throws Exception {
        TestSdk.Config config = TestSdk.config().block(BLOCK, "0")
                .app(platform, platform + "-app", platform + "-secret")
                .normal(BLOCK, platform, "Inmobi".equals(platform) ? "1234567890" : platform + "-block", 1);
        if ("Valretix".equals(platform)) {
            f.server.answer(TestSdk.DSP_PATH, 4, NO_AD);
        } else if ("Inmobi".equals(platform)) {
            InMobiNative.servedImageUrl = f.image("img/inmobi.png");
            // The image URL is real, so only the screenshots are missing from the ad.
            InMobiNative.servedContent = new JSONObject("{\"title\":\"no screenshots\"}");
        } else if ("GDT_YS".equals(platform)) {
            // "no ad" serves null; "no image" points the main image at the unregistered
            // img/none.png; "no page" serves a complete ad.
            NativeAD.served = "no ad".equals(missing) ? null : new NativeADDataRef(f.image("img/gdt-icon.png"),
                    "no image".equals(missing) ? f.server.url() + "img/none.png" : f.image("img/gdt.png"),
                    "GDT ad", "desc", 4, true);
        } else if ("no ad".equals(missing)) {
            f.server.answer(TestSdk.DSP_PATH, 5, NO_AD);
        } else {
            f.ownAd(5, platform + "-block");
        }
        if (platform.endsWith("_YS")) {
            config.global("templateUrl", "no page".equals(missing) ? f.server.url() + "tpl/none.zip"
                    : f.template("tpl/splash.zip")).global("templateShowTime", "5");
        }
        f.server.answer(TestSdk.CONFIG_PATH, 4, config.json());
        final RecordingListener host = new RecordingListener();

        new ValretixSplashAd(f.activity, f.container, BLOCK, host).onResume();

        // Waits for any event, then asserts that it is the only one, so no present came before the
        // failure.
        TestSdk.await("onAdsFailure", () -> !host.events.isEmpty());
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }
}
