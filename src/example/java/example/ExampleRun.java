/*
 * Runs HostActivity under Robolectric against a local StubAdServer, acting as a user who closes
 * each full-screen ad. It first points every SDK's server base at the stub and queues canned
 * replies for the aggregation configs, the two images, the Lm pull request and the feed config.
 * Then it builds the activity and pumps the main looper for about eight seconds, clicking the view
 * tagged AdSurface.CLOSE_TAG whenever one is on screen. Finally it drives the activity through the
 * rest of its lifecycle, prints how many report requests the stub recorded and stops the stub.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lm.sdk.Consts;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.valretix.ValretixAdsConfig;
import com.zenrimex.android.sdk.ads.request.ConfigRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * Runs the example: the stand-in ad server on 127.0.0.1 answers the configs, HostActivity (the
 * host app) runs under Robolectric, and the "user" closes each full-screen ad that appears.
 * Run it with: mvn -B -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        StubAdServer server = StubAdServer.start();
        String url = server.url();
        // Every server base is set before HostActivity is built, since onCreate starts the SDKs
        // and their requests. The stub's url serves as a base that paths such as "feed/config" are
        // appended to directly, which matches the trailing '/' these fields expect.
        ValretixAdsConfig.CONFIG_HOST = url;
        ValretixAdsConfig.STAT_HOST = url;
        Consts.SERVER_URL = url;
        ConfigRequester.configUrl = url + "feed/config";

        // The number in each call matches the ad type codes listed in AdData.AdInfo: 4 splash, 2
        // interstitial, 1 video, 5 native. Each config gives that type's block a single platform.
        server.answer("adx/v2/intergration", 4, config(HostActivity.SPLASH, "GDT", "gdt-splash"));
        server.answer("adx/v2/intergration", 2, config(HostActivity.INTERSTITIAL, "GDT", "gdt-inter"));
        server.answer("adx/v2/intergration", 1, config(HostActivity.VIDEO, "Vungle", "vungle-video"));
        server.answer("adx/v2/intergration", 5, config(HostActivity.NATIVE, "GDT", "gdt-native"));
        // Both image bodies are blank byte arrays of 64 and 256 bytes. answer returns the server,
        // so the two registrations chain.
        server.answer("img/icon.png", new byte[64]).answer("img/ad.png", new byte[256]);
        // This static field is set before the activity exists. The native ad that NativeAD serves
        // therefore already points its icon and image at the two paths registered just above.
        NativeAD.served = new NativeADDataRef(url + "img/icon.png", url + "img/ad.png",
                "A native ad", "served by the GDT stand-in", 4, true);
        // The pull reply sets sdk_code to HCM_CODE and lists space LM_SPACE, the space
        // HostActivity's LmPrinter later asks an interval ad for. The four tracker lists are
        // present but empty.
        server.answer(Consts.PULL_CMD, "{\"ret_code\":0,\"ret_msg\":\"ok\",\"sdk\":{\"sdk_code\":\""
                + Consts.HCM_CODE + "\",\"sdk_key\":\"lm-key\",\"space\":[{\"space_id\":"
                + HostActivity.LM_SPACE + ",\"spacecode\":\"1001\"}],\"tracker\":{"
                + "\"show_start_trackers\":[],\"page_click_trackers\":[],"
                + "\"page_down_trackers\":[],\"page_install_trackers\":[]}}}");
        // Answers ConfigRequester.configUrl, which is set above. The reply's logUrl is also on the
        // stub.
        server.answer("feed/config", "{\"result\":0,\"logUrl\":\"" + url + "feed/log\","
                + "\"feedsAdNumber\":2,\"planTime\":\"1\",\"optimization\":1,"
                + "\"providers\":[{\"providerName\":\"Plain\",\"key1\":\"feed\"}]}");

        // setup() runs create, start and resume, so every SDK init and ad request in onCreate
        // starts here.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // Loops on wall-clock time rather than a fixed count, because replies and callbacks arrive
        // at their own pace.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main looper since the last pass, such as
            // listener callbacks that show the next ad.
            shadowOf(Looper.getMainLooper()).idle();
            // Searches the activity's whole window. The result is null while no close control is
            // attached.
            View close = host.get().getWindow().getDecorView().findViewWithTag(AdSurface.CLOSE_TAG);
            if (close != null) {
                close.performClick();
            }
            // Gives work on other threads time to finish between passes.
            Thread.sleep(50);
        }
        // Finishing the lifecycle runs HostActivity's onPause and onDestroy, which release the
        // splash ad and the feed.
        host.pause().stop().destroy();
        System.out.println("[example] the report server received "
                + server.hits("adx/v1/reportAdx").size() + " events");
        server.stop();
    }

    /** An aggregation config with one block served by one platform. */
    private static String config(String block, String platform, String thirdBlockId) {
        // block is written both as ourBlockId and as the blockId in thirdBlockList, and platform
        // both in thirdPartyAppInfo and in the block's configs. This keeps the block and its one
        // platform lined up in both lists.
        return "{\"ret\":0,\"data\":{"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"" + block + "\",\"rate\":1,\"showLimit\":\"0\"}],"
                + "\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"" + platform + "\","
                + "\"thirdPartyAppkey\":\"" + platform + "-app\",\"thirdPartyAppsecret\":\"\"}],"
                + "\"thirdBlockList\":[{\"blockId\":\"" + block + "\",\"blockIdName\":\"" + block + "\","
                + "\"configs\":[{\"thirdPartyName\":\"" + platform + "\",\"thirdBlockId\":\""
                + thirdBlockId + "\",\"rate\":1,\"showNumber\":0}],\"prioritConfig\":[]}],"
                + "\"globalConfig\":{\"supportNetworkType\":1,\"lifeCycle\":3600000},"
                + "\"serverInfo\":{\"bidId\":\"bid\",\"userType\":1,\"configId\":\"example\"}}}";
    }
}
