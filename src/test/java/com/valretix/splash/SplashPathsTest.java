/*
 * Drives one splash path per test, using configs and failures produced through the StubAdServer,
 * and checks the exact list of events the host listener records. Each test gets a fresh
 * SplashFixture, whose server is stopped afterwards. Splashes come either from ValretixSplashAd,
 * created and resumed by splash, or from SplashManager.get().init. Failures come from a forgotten
 * answer, an empty config, a socket that never answers, a delayed platform answer, or a lowered
 * SDK_INT. AdSurface.answerDelayMs and SDK_INT are set back in finally blocks, and the next setUp
 * points CONFIG_HOST at its own server again.
 */
package com.valretix.splash;

import static com.valretix.splash.SplashFixture.BLOCK;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;
import android.widget.FrameLayout;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixSplashAd;
import com.valretix.common.utils.LocalStorage;
import com.valretix.core.splash.SplashManager;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.AdSurface;

/** The splash paths besides a network config naming one platform. */
@RunWith(RobolectricTestRunner.class)
public class SplashPathsTest {

    private SplashFixture f;
    /**
     * The asserted events come from this listener. Tests that need an earlier splash give that
     * splash its own listener, so only the later splash's events reach host.
     */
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
        // A config with one GDT entry for BLOCK and a show limit of "0", i.e. no daily limit.
        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("GDT", "gdt-app", "").normal(BLOCK, "GDT", "gdt-pos", 1).json());
    }

    private ValretixSplashAd splash(RecordingListener listener) {
        ValretixSplashAd splash = new ValretixSplashAd(f.activity, f.container, BLOCK, listener);
        // The splash is resumed at once. aDismissalWhileTheActivityIsPausedReachesTheHostOnResume
        // shows that events are held back while it is paused.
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

        // Forgetting the answer makes the second config request fail, so the present that follows
        // can only come from the config stored by the first splash.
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
        // Pausing comes before the tap. The close then records nothing until onResume, which
        // delivers the held dismissal in one step, as the two asserts check.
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
        // ret 0 with an empty data object: the request succeeds but names no block, and the host
        // gets INTERNAL_ERROR rather than CONFIG_ERROR.
        f.server.answer(TestSdk.CONFIG_PATH, 4, "{\"ret\":0,\"data\":{}}");
        splash(host);
        TestSdk.await("the failure", () -> !host.events.isEmpty());
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }

    @Test
    public void aConfigThatDoesNotComeWithin3sFails() throws Exception {
        // Port 0 picks a free port. With a backlog of 1 on loopback, the SDK's connection is
        // queued but never read or answered, so the config request hangs.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ValretixAdsConfig.CONFIG_HOST = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        splash(host);
        // After 2 s of clock there is no event, and after 4 s there is a CONFIG_ERROR, so the
        // config timeout lies between the two.
        SplashFixture.pass(2);
        assertEquals("[]", host.events.toString());
        SplashFixture.pass(2);
        assertEquals("[failure " + BLOCK + " CONFIG_ERROR]", host.events.toString());
        silent.close();
    }

    @Test
    public void aPlatformNotReadyWithin3sFailsOnceThoughItFailsLater() throws Exception {
        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("GDT_YS", "gdt-app", "").normal(BLOCK, "GDT_YS", "gdt-pos", 1)
                .global("templateUrl", f.template("tpl/splash.zip")).global("templateShowTime", "5").json());
        AdSurface.answerDelayMs = 4000;  // the stand-in GDT answers "no ad", 4 s late
        // answerDelayMs is static and would carry over into later tests, hence the finally.
        try {
            splash(host);
            TestSdk.await("the template request", () -> !f.server.hits("tpl/splash.zip").isEmpty());
            // 3 s after the template request the host already has its failure. Passing 2 s more, 5
            // s in all and past the 4 s delay, lets the late answer arrive, and the last assert
            // shows it adds no second failure.
            SplashFixture.pass(3);
            assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
            SplashFixture.pass(2);
        } finally {
            AdSurface.answerDelayMs = 0;
        }
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }

    private void answerOwn() {
        f.server.answer(TestSdk.CONFIG_PATH, 4, TestSdk.config().block(BLOCK, "0")
                .app("Valretix", "own-app", "").normal(BLOCK, "Valretix", "own-block", 1).json());
    }

    @Test
    public void anOwnSplashWhoseImageFailsFailsOnce() throws Exception {
        answerOwn();
        f.ownAd(4, "own-block");
        // Only the main image is forgotten, so the DSP answer and the icon still load and the
        // failure comes from the image. ownAd set waitTime to 3, so the later pass(4) lets that
        // timer run, and the list must still hold one failure.
        f.server.forget("img/own-4.png");
        splash(host);
        TestSdk.await("the failure", () -> !host.events.isEmpty());
        SplashFixture.pass(4);  // past the ad's wait time
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }

    @Test
    public void aSecondSplashManagerInitShowsTheCachedConfigInItsOwnContainer() throws Exception {
        answerGdt();
        SplashManager.get().init(f.activity, f.container, BLOCK, new RecordingListener());
        TestSdk.await("the first splash", () -> f.hasClose());

        f.server.forget(TestSdk.CONFIG_PATH);  // the next request fails; the first config is cached
        Activity next = TestSdk.activity();
        FrameLayout container = new FrameLayout(next);
        next.setContentView(container);
        // A new activity and container: the second splash must appear in this container, not in
        // the first one's.
        SplashManager.get().init(next, container, BLOCK, host);
        TestSdk.await("the second splash",
                () -> SplashFixture.find(container, AdSurface.CLOSE_TAG, null) != null);
        // Two hits on CONFIG_PATH mean the second, failing request was made. With the sleep and
        // pass(4) after it, that failure has had time to arrive, and it must not reach host.
        TestSdk.await("the failed request", () -> f.server.hits(TestSdk.CONFIG_PATH).size() == 2);
        Thread.sleep(1000);  // its answer reaches the SDK on a worker thread
        SplashFixture.pass(4);
        assertEquals("[present " + BLOCK + "]", host.events.toString());
    }

    @Test
    public void splashManagerWaitsForTheRequestWhenTheCachedConfigHasExpired() {
        answerGdt();
        // LocalStorage is seeded with a config and a last-update stamp of 1, far in the past. The
        // splash must still appear through the config the server answers.
        LocalStorage.putString("splash_data", TestSdk.config().block(BLOCK, "0")
                .app("GDT", "gdt-app", "").normal(BLOCK, "GDT", "gdt-pos", 1).data().toString());
        LocalStorage.putLong("lastUpdateTimestamp", 1);
        SplashManager.get().init(f.activity, f.container, BLOCK, host);
        TestSdk.await("the splash", () -> !host.events.isEmpty());
        assertEquals("[present " + BLOCK + "]", host.events.toString());
    }

    @Test
    public void splashManagerReportsAFailureOnAnOldDevice() {
        f.server.answer(TestSdk.CONFIG_PATH, 4, "{\"ret\":0,\"data\":{}}");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field. Reflection sets it to 16 for the init call, and the finally
        // puts the real value back so later tests see the true level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            SplashManager.get().init(f.activity, f.container, BLOCK, host);
            TestSdk.await("the failure", () -> !host.events.isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("[failure " + BLOCK + " INTERNAL_ERROR]", host.events.toString());
    }
}
