/*
 * Builds a stub backend for every interstitial platform in PLATFORMS. It then walks each block
 * through ready, present, click and dismissed, checking the listener's events and that the
 * activity's content view is empty after each close. The shown helper picks how a user clicks and
 * closes each kind of ad: through a WebView bridge for the _YS templates, through the own
 * interstitial's child views, or through views tagged by AdSurface for the rest. serveMaterial and
 * the dsp, png and zip helpers fill the server before init, because init alone starts the loads
 * the test then waits on.
 */
package com.valretix.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lm.sdk.Consts;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.valretix.core.splash.InterstitialAdManager;
import com.valretix.factory.InterstitialPlatformFactory;
import com.valretix.platform.splash2.SplashNativeView;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * The interstitial job as a host app runs it: a type-2 config with one block per platform the
 * factory knows, InterstitialAdManager.init, then per block show, a click and a close.
 * InterstitialAdManager, the config manager and the factory keep their state for the JVM, so the
 * whole job is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /** name, app key, app secret, third-party block id. */
    private static final String[][] PLATFORMS = {
            {"GDT", "gdt-app", "", "gdt-pos"},
            {"Inmobi", "inmobi-account", "", "1234567890"},
            {"Adview", "adview-app", "", "adview-pos"},
            {"Yumi", "yumi-app", "", "yumi-slot"},
            {"Uniplay", "uniplay-app", "", "uniplay-pos"},
            {"Mobvista", "mtg-key", "mtg-app-id", "mtg-unit"},
            {"Valretix", "own-app", "", "own-pos"},
            {"Valretix_YS", "own-app", "", "own-native-pos"},
            {"GDT_YS", "gdt-app", "", "gdt-native-pos"},
            {"Toutiao", "tt-app", "", "tt-code"},
            // the Lm pull maps space 7 to its placement
            {"Lmjoy", "lm-app", "", "7"},
            {"AdMob", "admob-app", "", "admob-unit"},
    };

    private StubAdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyPlatformServesItsBlockAndTheManagerRefusesWhatItMust() throws Exception {
        server = TestSdk.server();
        String url = server.url();
        // i-none has a GDT entry with an empty third-party block id, so its load is expected to
        // fail, as the last checks assert.
        TestSdk.Config config = TestSdk.config()
                .global("templateUrl", url + "tpl/template.zip").global("templateShowTime", "5")
                .block("i-none", "0").normal("i-none", "GDT", "", 1);
        // p[1] and p[2] become the platform's app key and secret, and p[3] becomes the third-party
        // id of the block named "i-" plus the platform.
        for (String[] p : PLATFORMS) {
            // i-GDT may be shown once a day
            config.block("i-" + p[0], "GDT".equals(p[0]) ? "1" : "0").app(p[0], p[1], p[2])
                    .normal("i-" + p[0], p[0], p[3], 1);
        }
        // The config and all material go on the server before init, because init starts every
        // block's load.
        server.answer(TestSdk.CONFIG_PATH, 2, config.json());
        serveMaterial(url);
        Activity activity = TestSdk.init(TestSdk.activity());
        final RecordingListener listener = new RecordingListener();

        InterstitialAdManager.get().init(activity, listener);
        // Ready is awaited for every platform before any show, so each show finds its block
        // loaded.
        for (String[] p : PLATFORMS) {
            final String ready = "ready i-" + p[0];
            TestSdk.await(ready, () -> listener.has(ready));
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        for (String[] p : PLATFORMS) {
            final String block = "i-" + p[0];
            // The events are cleared for each platform, so the filter below sees only this round.
            listener.events.clear();
            InterstitialAdManager.get().show(activity, block);
            // Exactly one child means the ad's view was added over the content and nothing from
            // the previous round remains.
            TestSdk.await(p[0] + " on screen", () -> content.getChildCount() == 1);
            Shown shown = shown(p[0], content);
            TestSdk.await(p[0] + " present", () -> listener.has("present " + block));
            shown.click.run();
            TestSdk.await(p[0] + " click", () -> listener.has("click " + block));
            if (p[0].startsWith("Valretix")) {
                // the own ads open their landing
                assertEquals(url + "landing", shadowOf(activity).getNextStartedActivity().getDataString());
            }
            shown.close.run();
            TestSdk.await(p[0] + " dismissed", () -> listener.has("dismissed " + block + " COMPLETED"));
            // a show preloads again: the block's next ad may be ready, i-none's load fails again
            List<String> seen = new ArrayList<>();
            for (String event : listener.events) {
                // The block is taken as the second word of events shaped like "present i-GDT".
                if (event.split(" ")[1].equals(block) && !event.startsWith("ready")) {
                    seen.add(event);
                }
            }
            // Any extra, missing or reordered event for the block fails, with the platform name as
            // the message.
            assertEquals(p[0], Arrays.asList("present " + block, "click " + block,
                    "dismissed " + block + " COMPLETED"), seen);
            assertEquals(p[0] + " left its view", 0, content.getChildCount());
        }
        // The GDT native ad shown for GDT_YS was exposed and clicked exactly once over the whole
        // run.
        assertEquals(1, NativeAD.served.exposures);
        assertEquals(1, NativeAD.served.clicks);
        // each platform reported its show ("05") under its name
        final Set<String> shownBy = new TreeSet<>();
        final Set<String> names = new TreeSet<>();
        for (String[] p : PLATFORMS) {
            names.add(p[0]);
        }
        // Every poll rescans all reports into a set, so duplicates don't matter. The wait ends
        // when the dspIds of the type-2 show reports equal all twelve platform names.
        TestSdk.await("the show reports", () -> {
            for (JSONObject report : TestSdk.reports(server)) {
                if (report.optInt("adType") == 2 && "05".equals(report.optString("eventType"))) {
                    shownBy.add(report.optString("dspId"));
                }
            }
            return shownBy.equals(names);
        });

        // i-GDT is ready again but over its limit of one show; i-none's GDT got no ad
        TestSdk.await("GDT ready again",
                () -> InterstitialPlatformFactory.getPlatform("i-GDT", "GDT").getStatusCode("") == 2);
        listener.events.clear();
        InterstitialAdManager.get().show(activity, "i-GDT");
        InterstitialAdManager.get().show(activity, "i-none");
        // At least two events are awaited, then the exact list in show order: both shows fail with
        // INTERNAL_ERROR and leave no view behind.
        TestSdk.await("the failures", () -> listener.events.size() >= 2);
        assertEquals("[failure i-GDT INTERNAL_ERROR, failure i-none INTERNAL_ERROR]",
                listener.events.toString());
        assertEquals(0, content.getChildCount());
    }

    /** A shown ad: what the user's click and close are. */
    private static final class Shown {
        /**
         * Set by shown, so the test loop treats every platform's click and close alike.
         */
        Runnable click;
        Runnable close;
    }

    private static Shown shown(String name, ViewGroup content) {
        Shown shown = new Shown();
        if (name.endsWith("_YS")) {
            // No JavaScript runs under Robolectric: the WebView's page-finished callback is run as
            // the WebView runs it, and the page's clicks go to the bridge object the view gave it.
            final WebView web = find(content, WebView.class);
            assertNotNull(name + " shows no page", web);
            // The template must be loaded from a file URL ending in /index.html, the entry that
            // the template zip holds.
            String page = shadowOf(web).getLastLoadedUrl();
            assertTrue(page, page.startsWith("file://") && page.endsWith("/index.html"));
            shadowOf(web).getWebViewClient().onPageFinished(web, page);
            // After onPageFinished, the view loads a javascript:setData call whose data must carry
            // the ad's title. For example, GDT_YS carries "GDT_YS title" from NativeAD.served, and
            // Valretix_YS carries "Valretix_YS title" from the dsp reply.
            String data = shadowOf(web).getLastLoadedUrl();
            assertTrue(data, data.startsWith("javascript:setData(") && data.contains(name + " title"));
            final SplashNativeView.JsBridge bridge = (SplashNativeView.JsBridge) shadowOf(web)
                    .getJavascriptInterface("ValretixVideoNativeObject");
            shown.click = bridge::onClick;
            shown.close = bridge::onClose;
        } else if ("Valretix".equals(name)) {
            // the own interstitial: its image and its close control over the activity
            final ViewGroup root = (ViewGroup) content.getChildAt(0);
            // Child 0 is taken as the image and child 1 as the close control. If the view changed
            // that order, these lambdas would click the wrong view.
            shown.click = () -> root.getChildAt(0).performClick();
            shown.close = () -> root.getChildAt(1).performClick();
        } else {
            // Every other platform's ad view and close control are found by the AdSurface tags.
            final View ad = content.findViewWithTag(AdSurface.AD_TAG);
            assertNotNull(name + " shows no ad", ad);
            shown.click = ad::performClick;
            // The close view is looked up only when close runs.
            shown.close = () -> content.findViewWithTag(AdSurface.CLOSE_TAG).performClick();
        }
        return shown;
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What the servers hold: the own DSP interstitial (type 2) and native (type 5) ads, their
     * images, the template zip, GDT's native ad and the Lm pull.
     */
    private void serveMaterial(String url) throws Exception {
        // Type 2 serves the own interstitial with an empty icon URL, and type 5 serves the own
        // native ad with an icon and an image. Both point their landing and tracking URLs at the
        // stub server.
        server.answer(TestSdk.DSP_PATH, 2, dsp(2, "own-pos", "", url + "img/own-inter.png", url))
                .answer(TestSdk.DSP_PATH, 5, dsp(5, "own-native-pos", url + "img/own-icon.png",
                        url + "img/own-image.png", url))
                .answer("tpl/template.zip", zip("index.html",
                        "<html><script>function setData(d) {}</script></html>"));
        // Every image path serves the same generated PNG.
        for (String name : new String[] {"own-inter", "own-icon", "own-image", "gdt-icon", "gdt-image"}) {
            server.answer("img/" + name + ".png", png());
        }
        // The static NativeAD.served holds the GDT native ad for this run. Its title, "GDT_YS
        // title", is what the setData check in shown looks for.
        NativeAD.served = new NativeADDataRef(url + "img/gdt-icon.png", url + "img/gdt-image.png",
                "GDT_YS title", "GDT desc", 4, true);
        // Set before init so the Lm pull goes to the stub server. The server answers
        // Consts.PULL_CMD with ret_code 0, the HCM_CODE sdk code, space 7 and empty tracker lists.
        Consts.SERVER_URL = url;
        server.answer(Consts.PULL_CMD, "{\"ret_code\":0,\"ret_msg\":\"m\",\"sdk\":{\"sdk_code\":\""
                + Consts.HCM_CODE + "\",\"sdk_key\":\"hk\",\"space\":[{\"space_id\":7,"
                + "\"spacecode\":\"1001\"}],\"tracker\":{\"show_start_trackers\":[],"
                + "\"page_click_trackers\":[],\"page_down_trackers\":[],\"page_install_trackers\":[]}}}");
    }

    /**
     * Builds a one-ad DSP reply. Type 2 gets "Valretix title" and any other type gets "Valretix_YS
     * title", matching the setData check. targetUrl is url plus "landing", the data the Valretix
     * rounds expect in the next started activity.
     */
    private static String dsp(int adType, String blockId, String icon, String image, String url) {
        String title = adType == 2 ? "Valretix title" : "Valretix_YS title";
        return "{\"ret\":0,\"data\":{\"bidId\":\"bid-" + adType + "\",\"adInfos\":[{\"pAdType\":" + adType
                + ",\"pBlockId\":\"" + blockId + "\",\"basicInfo\":{\"adId\":\"ad-" + adType
                + "\",\"title\":\"" + title + "\",\"desc\":\"d\",\"iconUrl\":\"" + icon
                + "\",\"targetUrl\":\"" + url + "landing\"},\"extraInfo\":{\"imgUrls\":[\"" + image
                + "\"]},\"eventTraking\":{\"reportDataShowUrls\":[\"" + url + "dsp/show\"],"
                + "\"reportDataClickUrls\":[\"" + url + "dsp/click\"]}}]}}";
    }

    /** A portrait PNG. */
    private static byte[] png() throws Exception {
        // 40 wide and 60 high, written into memory, so no file is created.
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * One-entry zip built in memory. Closing the ZipOutputStream at the end of the try block
     * writes the archive's directory, so toByteArray has to come after the block.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
