/*
 * Builds the shared splash test setting: the constructor points the SDK's hosts at a StubAdServer,
 * starts the SDK on a Robolectric activity and makes an empty FrameLayout its content, so the
 * views a splash adds under container can be searched. The material helpers register answers on
 * that server and hand back their URLs, which go into a config before a splash is created. The
 * view helpers walk container depth-first to find and drive what the SDK drew. pass advances the
 * main looper's clock so that timers fire.
 */
package com.valretix.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valretix.platform.splash2.SplashNativeView;
import com.valretix.testing.TestSdk;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * What the splash tests share: the started SDK with a host activity whose content is the splash
 * container, the material the stand-in server serves (images, the template zip, the own ads' DSP
 * config), and the ways a user ends a shown splash.
 */
final class SplashFixture {

    /**
     * Our block id. The tests put it into every config and expect it back in each listener event,
     * e.g. "present splash-1".
     */
    static final String BLOCK = "splash-1";

    final StubAdServer server;
    final Activity activity;
    final FrameLayout container;

    /**
     * Order matters here: TestSdk.server sets the config and stat hosts before TestSdk.init starts
     * the SDK, so every request the SDK makes from init on goes to this server.
     */
    SplashFixture() throws IOException {
        server = TestSdk.server();
        activity = TestSdk.init(TestSdk.activity());
        container = new FrameLayout(activity);
        // Setting the container as content attaches it to the activity's window, so views added
        // under it are part of a shown view tree.
        activity.setContentView(container);
    }

    /** Serves a portrait PNG at {@code path} and returns its URL. */
    String image(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty 60 by 100 RGB image, taller than wide, encoded as PNG in memory. Every call
        // encodes it again and answers it at path.
        ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "png", out);
        server.answer(path, out.toByteArray());
        return server.url() + path;
    }

    /** Serves the template zip (an index.html whose setData calls back through the bridge). */
    String template(String path) throws IOException {
        // The div forwards a click and the button a close to the ValretixVideoNativeObject bridge,
        // and setData puts the data's title into the div, so the page uses both directions of the
        // bridge.
        String page = "<html><body><div id='t' onclick='ValretixVideoNativeObject.onClick()'></div>"
                + "<button onclick='ValretixVideoNativeObject.onClose()'>x</button><script>"
                + "function setData(d){document.getElementById('t').innerText=d.title;}</script></body></html>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip exists only in memory. close must run before toByteArray because it writes the
        // archive's central directory, and without that the bytes are not a readable zip.
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(page.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        server.answer(path, bytes.toByteArray());
        return server.url() + path;
    }

    /** Answers the DSP config of {@code adType} with one own ad whose material the server serves. */
    void ownAd(int adType, String blockId) throws IOException {
        // The ad JSON is built by concatenation, so blockId and the URLs go in unescaped. The icon
        // and the main image are served first, at img/own-icon.png and img/own-<adType>.png (e.g.
        // img/own-4.png for ownAd(4, ...)), and waitTime is 3.
        String ad = "{\"pAdType\":" + adType + ",\"pBlockId\":\"" + blockId + "\","
                + "\"basicInfo\":{\"adId\":\"own-" + adType + "\",\"title\":\"Own ad\",\"jumpType\":1,"
                + "\"iconUrl\":\"" + image("img/own-icon.png") + "\",\"targetUrl\":\"" + server.url() + "landing\"},"
                + "\"extraInfo\":{\"waitTime\":3,\"imgUrls\":[\"" + image("img/own-" + adType + ".png") + "\"]}}";
        // The DSP answer is registered for this adType only, with ret 0 and a bidId of
        // bid-<adType>.
        server.answer(TestSdk.DSP_PATH, adType, "{\"ret\":0,\"data\":{\"bidId\":\"bid-" + adType
                + "\",\"adInfos\":[" + ad + "]}}");
    }

    /** Runs the main looper for {@code seconds} of clock time. */
    static void pass(int seconds) {
        // idleFor moves the looper's clock forward and runs the tasks that come due on the way, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The first view under {@code root} with {@code tag}, or of {@code type}; null if none. */
    static View find(View root, Object tag, Class<?> type) {
        // A view matches if its tag equals tag or it is an instance of type. A null criterion is
        // ignored, so with both null nothing matches and the result is null.
        if ((tag != null && tag.equals(root.getTag())) || (type != null && type.isInstance(root))) {
            return root;
        }
        // The search is depth-first in child order and the first match in pre-order wins, so a
        // root that itself matches is returned before any of its children.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), tag, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a stand-in SDK's close or skip button is in the container. */
    boolean hasClose() {
        return find(container, AdSurface.CLOSE_TAG, null) != null;
    }

    /** The user taps the stand-in SDK's close or skip button. */
    void tapClose() {
        // With no tagged view, find returns null and this throws NullPointerException, which is
        // why callers await hasClose first.
        find(container, AdSurface.CLOSE_TAG, null).performClick();
    }

    /** The template's WebView, once it is in the container. */
    WebView page() {
        // Returns null while no WebView is under the container. The cast cannot fail because, with
        // only type given, find returns only WebView instances.
        return (WebView) find(container, null, WebView.class);
    }

    /**
     * The template page finishes loading: Robolectric runs no page or script, so the view's
     * WebView client is told as the browser would tell it. Returns what the SDK then loads: the
     * call of the page's setData with the ad's data.
     */
    String loadPage() {
        // The client the view holds is handed the last loaded URL as the finished page. The URL
        // read afterwards is whatever was loaded in response.
        shadowOf(page()).getWebViewClient().onPageFinished(page(), shadowOf(page()).getLastLoadedUrl());
        return shadowOf(page()).getLastLoadedUrl();
    }

    /** The page calls ValretixVideoNativeObject.onClose(): the bridge object the view registered. */
    void pageCloses() {
        ((SplashNativeView.JsBridge) shadowOf(page()).getJavascriptInterface("ValretixVideoNativeObject")).onClose();
    }

    /** The page calls ValretixVideoNativeObject.onClose() as a WebView does: on its bridge thread. */
    void pageClosesOnTheBridgeThread() throws InterruptedException {
        // A plain thread stands apart from the main looper. join makes sure onClose has returned,
        // and anything it posts to the main thread runs only when the test next idles the looper.
        Thread bridge = new Thread(((SplashNativeView.JsBridge) shadowOf(page())
                .getJavascriptInterface("ValretixVideoNativeObject"))::onClose);
        bridge.start();
        bridge.join();
    }
}
