/*
 * Drives NativeAdManager through its failure codes in one sequence, because the singleton keeps
 * the first config it receives. The first init runs before the server has a config. The server
 * then serves a config while the connectivity shadow reports no network. Finally GDT serves
 * nothing, and a broadcast announces a connected Wi-Fi network, so the manager loads f1 and
 * reports that no platform has an ad. The second test checks NativePlatformFactory after
 * onDestroy.
 */
package com.valretix.nativead;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qq.e.ads.nativ.NativeAD;
import com.valretix.core.splash.NativeAdManager;
import com.valretix.factory.NativePlatformFactory;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubAdServer;

/**
 * The codes NativeAdManager sends to onAdLoadFailed: no config (5001), a Wi-Fi-only config with no
 * network (3001), and, once Wi-Fi is back, every platform of a block without an ad (1001), while a
 * block naming a platform without app info is passed over. The manager is a singleton and keeps
 * the first config, so this is one flow. Also: the native factory finds its platforms again after
 * onDestroy.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdFailuresTest {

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
    public void noConfigThenNoNetworkThenNoAdReachOnAdLoadFailed() {
        final Activity activity = TestSdk.init(TestSdk.activity());
        final NativeAds.Recorder listener = new NativeAds.Recorder();
        NativeAdManager.get().init(activity, listener);
        // The block id is empty here, so Recorder's format leaves two spaces before the code.
        TestSdk.await("no config", () -> listener.events.contains("failed  5001"));

        server.answer(TestSdk.CONFIG_PATH, 5, TestSdk.config().global("supportNetworkType", 0)
                .block("f1", "0").app("GDT", "gdt-app", "").normal("f1", "GDT", "gdt-pos", 1)
                .block("f0", "0").normal("f0", "Inmobi", "im-pos", 1).json()); // no Inmobi app info
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, so the Wi-Fi-only config fails before
        // any platform loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This second init on the same singleton is the first one that has a config to read.
        NativeAdManager.get().init(activity, listener);
        TestSdk.await("no network", () -> listener.events.contains("failed  3001"));

        NativeAD.served = null; // GDT has no ad
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // There is no third init: the CONNECTIVITY_ACTION broadcast alone must get the manager to
        // load f1 again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSdk.await("no ad for f1", () -> listener.events.contains("failed f1 1001"));
    }

    @Test
    public void aPlatformIsFoundAgainAfterTheFactoryIsDestroyed() {
        // The assertion requires getThirdPartyPlatform to produce a platform again right after
        // onDestroy.
        NativePlatformFactory.onDestroy();
        assertNotNull(NativePlatformFactory.getThirdPartyPlatform("GDT", "gdt-pos"));
    }
}
