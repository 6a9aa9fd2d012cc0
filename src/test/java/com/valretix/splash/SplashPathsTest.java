package com.valretix.splash;

import static com.valretix.splash.SplashFixture.BLOCK;
import static org.junit.Assert.assertEquals;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixSplashAd;
import com.valretix.core.splash.SplashManager;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The splash paths besides a network config naming one platform. */
@RunWith(RobolectricTestRunner.class)
public class SplashPathsTest {

    private SplashFixture f;
    private final RecordingListener host = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        f = new SplashFixture();
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    private void answerGdt() {
        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("GDT", "gdt-app", "").normal(BLOCK, "GDT", "gdt-pos", 1).json());
    }

    private ValretixSplashAd splash(RecordingListener listener) {
        ValretixSplashAd splash = new ValretixSplashAd(f.activity, f.container, BLOCK, listener);
        splash.onResume();
        return splash;
    }

    @Test
    public void theNextSplashShowsFromTheCachedConfigWhenTheServerFails() {
        answerGdt();
        final RecordingListener first = new RecordingListener();
        splash(first);
        TestSdk.await("the first splash", () -> f.hasClose());
        f.tapClose();
        assertEquals("[present " + BLOCK + ", dismissed " + BLOCK + " COMPLETED]", first.events.toString());

        f.server.forget(TestSdk.CONFIG_PATH);
        splash(host);
        TestSdk.await("a splash from the cache", () -> !host.events.isEmpty());
        assertEquals("[present " + BLOCK + "]", host.events.toString());
    }

    @Test
    public void aDismissalWhileTheActivityIsPausedReachesTheHostOnResume() {
        answerGdt();
        ValretixSplashAd splash = splash(host);
        TestSdk.await("the splash", () -> f.hasClose());
        splash.onPause();
        f.tapClose();
        assertEquals("[present " + BLOCK + "]", host.events.toString());
        splash.onResume();
        assertEquals("[present " + BLOCK + ", dismissed " + BLOCK + " COMPLETED]", host.events.toString());
    }

    @Test
    public void splashManagerShowsOneFromTheNetworkConfig() {
        answerGdt();
        SplashManager.get().init(f.activity, f.container, BLOCK, host);
        TestSdk.await("the splash", () -> !host.events.isEmpty());
        assertEquals("[present " + BLOCK + "]", host.events.toString());
    }

    @Test
    public void anEmptyConfigFails() {
        f.server.answer(TestSdk.CONFIG_PATH, 4, "{\"ret\":0,\"data\":{}}");
        splash(host);
        TestSdk.await("the failure", () -> !host.events.isEmpty());
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }

    @Test
    public void aConfigThatDoesNotComeWithin3sFails() throws Exception {
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ValretixAdsConfig.CONFIG_HOST = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        splash(host);
        SplashFixture.pass(2);
        assertEquals("[]", host.events.toString());
        SplashFixture.pass(2);
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
        silent.close();
    }

    @Test
    public void aPlatformNotReadyWithin3sFails() throws Exception {
        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("GDT_YS", "gdt-app", "").normal(BLOCK, "GDT_YS", "gdt-pos", 1)
                .global("templateUrl", f.template("tpl/splash.zip")).global("templateShowTime", "5").json());
        splash(host);  // the stand-in GDT serves no native ad
        TestSdk.await("the template request", () -> !f.server.hits("tpl/splash.zip").isEmpty());
        SplashFixture.pass(3);
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }
}
