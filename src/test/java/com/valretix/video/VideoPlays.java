/*
 * Static helpers shared by the video tests. serveMaterial registers the ad files and DSP answers
 * on the test server and returns a config that points the SDK at the template zip. Host records
 * listener events along with the classes that reported readiness. passTime, waitShowInterval,
 * drive and close move time and the shown views forward. drive and close walk the activity's whole
 * view tree breadth-first and act on each WebView and VideoView through Robolectric shadows; close
 * also clicks any view tagged AdSurface.CLOSE_TAG. passTime, drive and close always return true,
 * so they can sit inside a boolean wait condition.
 */
package com.valretix.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeAD;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.testing.RecordingListener;
import com.valretix.testing.TestSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AdSurface;
import stubserver.StubAdServer;

/**
 * What the video tests share: the ad material on the stand-in server, and the part of the player
 * the test plays (the page load and close of the HTML template, the video's prepare and end).
 */
final class VideoPlays {

    /**
     * Base64 text that is decoded and served as both the icon file and the image file.
     */
    private static final String ICON =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * The wall-clock millisecond time of the last show that waitShowInterval allowed. It is 0
     * before the first call, so the first wait comes out negative and nothing sleeps. Being
     * static, it carries over between tests in the same class loader.
     */
    private static long lastShow;

    private VideoPlays() {
    }

    /**
     * Serves the own video (type 1) and native (type 5) DSP ads with their files, the GDT native
     * ad and the HTML template; returns a config naming the template.
     */
    static TestSdk.Config serveMaterial(StubAdServer server) {
        String url = server.url();
        // One single-entry zip, holding index.html, serves as both the video page and the
        // template.
        byte[] page = zip("index.html", "<html><body>ad</body></html>");
        // The video bytes are not a playable file; that is fine because drive and close trigger
        // prepared and completion directly on the VideoView's listeners.
        server.answer("m/video.mp4", "not really a video".getBytes(StandardCharsets.UTF_8))
                .answer("m/video-page.zip", page).answer("m/template.zip", page)
                .answer("m/icon.png", Base64.decode(ICON, Base64.DEFAULT))
                .answer("m/image.png", Base64.decode(ICON, Base64.DEFAULT));
        // The same DSP path gets one body for type 1, which carries video and page URLs, and
        // another for type 5, which carries image URLs.
        server.answer(TestSdk.DSP_PATH, 1, dsp(1, "\"videoUrl\":\"" + url + "m/video.mp4\",\"htmlUrl\":\""
                + url + "m/video-page.zip\"", url));
        server.answer(TestSdk.DSP_PATH, 5, dsp(5, "\"imgUrls\":[\"" + url + "m/image.png\"]", url));
        // A static field, so this native ad stays set for every later native load in the same
        // process, not just this test.
        NativeAD.served = new NativeADDataRef(url + "m/icon.png", url + "m/image.png", "GDT ad", "desc", 4, true);
        return TestSdk.config().global("templateUrl", url + "m/template.zip").global("templateShowTime", "5");
    }

    private static String dsp(int adType, String extraInfo, String url) {
        // extraInfo must be a bare list of JSON members, because it is wrapped in braces here. For
        // example, dsp(5, ...) yields bidId "bid-5", pBlockId "dsp-5" and adId "ad-5".
        return "{\"ret\":0,\"data\":{\"bidId\":\"bid-" + adType + "\",\"adInfos\":[{\"pAdType\":" + adType
                + ",\"pBlockId\":\"dsp-" + adType + "\",\"basicInfo\":{\"adId\":\"ad-" + adType
                + "\",\"title\":\"own ad\",\"desc\":\"desc\",\"iconUrl\":\"" + url + "m/icon.png\"},"
                + "\"extraInfo\":{" + extraInfo + "},\"eventTraking\":{}}]}}";
    }

    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try-with-resources closes the stream and writes the zip's central directory before
        // toByteArray runs below; reading the bytes inside the try would give an incomplete
        // archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            // An IOException from the in-memory stream turns into an AssertionError, so it fails
            // the test instead of being declared.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A host listener some platforms call from their own threads; it also keeps the classes on
     * the stack of each onAdsReady, which tell the platform adapter that reported it.
     */
    static class Host extends RecordingListener {
        /**
         * Holds class names with everything from the first $ removed, so a callback from an inner
         * or anonymous class counts as its outer class; "a.Foo$1" is stored as "a.Foo".
         */
        final Set<String> readyFrom = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public synchronized void onAdsReady(String blockId) {
            super.onAdsReady(blockId);
            // The Throwable captures the stack at the moment onAdsReady runs, so every caller
            // frame above this method is recorded, not only the direct caller.
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                readyFrom.add(frame.getClassName().replaceAll("\\$.*", ""));
            }
        }

        /** Whether an onAdsReady came from the platform's class or a class it inherits it from. */
        boolean reportedReady(BaseVideoPlatform platform) {
            // Walks up from the platform's own class and stops before BaseVideoPlatform, so a
            // report made from BaseVideoPlatform itself never counts; for a plain
            // BaseVideoPlatform instance the loop never runs and the result is false.
            for (Class<?> c = platform.getClass(); c != BaseVideoPlatform.class; c = c.getSuperclass()) {
                if (readyFrom.contains(c.getName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * These overrides add only synchronized on the Host. Events recorded from platform threads
         * therefore never interleave with has() or with count(), which locks the same object.
         */
        @Override
        public synchronized void onAdsPresent(String blockId) {
            super.onAdsPresent(blockId);
        }

        @Override
        public synchronized void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            super.onAdsDismissed(blockId, finishState);
        }

        @Override
        public synchronized void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            super.onAdsFailure(blockId, error, msg);
        }

        @Override
        public synchronized boolean has(String event) {
            return super.has(event);
        }
    }

    static int count(RecordingListener listener, String prefix) {
        List<String> events;
        synchronized (listener) {
            // The events are copied under the listener's lock and counted outside it, so a
            // callback arriving mid-count cannot hit the list while it is being iterated.
            events = new ArrayList<>(listener.events);
        }
        int n = 0;
        for (String event : events) {
            if (event.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** Lets 100 ms pass on the clock the SDK's timers run on (Apponboard polls every second). */
    static boolean passTime() {
        // Runs the main-looper tasks that fall due within the next 100 ms of the looper's clock,
        // which is separate from wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** Waits out the manager's 2 s between two accepted shows. */
    static void waitShowInterval() {
        // The wait is computed on wall time, because the manager's gap cannot be skipped by idling
        // the looper. For example, lastShow 10000 and now 11000 give a wait of 1100 ms; the 2100
        // leaves 100 ms of margin over 2 s.
        long wait = lastShow + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The time is stamped after the sleep, so the caller must show right away for the next
        // interval to be measured from this show.
        lastShow = System.currentTimeMillis();
    }

    /** Lets a shown template page finish loading and a shown video get prepared. */
    static boolean drive(Activity activity) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof WebView) {
                WebView page = (WebView) view;
                // Robolectric's WebView does not load pages itself, so the client's onPageFinished
                // is called by hand with the last loaded URL; a WebView with no client set throws
                // a NullPointerException here.
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            } else if (view instanceof VideoView) {
                // The prepared listener receives null in place of a MediaPlayer, so it must not
                // use its argument.
                shadowOf((VideoView) view).getOnPreparedListener().onPrepared(null);
            }
        }
        return true;
    }

    /**
     * Ends what is shown as the user does at its end: a stand-in's close button, the template
     * page's close, or the own video's end and then its close button.
     */
    static boolean close(Activity activity) {
        for (View view : views(activity.getWindow().getDecorView())) {
            // The tag is checked before the view's type, so a tagged WebView or VideoView is
            // clicked and nothing else is done to it.
            if (AdSurface.CLOSE_TAG.equals(view.getTag())) {
                view.performClick();
            } else if (view instanceof WebView) {
                // Fetches the object added under this JavaScript name and calls its public
                // no-argument onClose by reflection. A missing method becomes an AssertionError; a
                // missing object gives null and a NullPointerException.
                Object page = shadowOf((WebView) view).getJavascriptInterface("ValretixVideoNativeObject");
                try {
                    page.getClass().getMethod("onClose").invoke(page);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            } else if (view instanceof VideoView) {
                shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
                // The parent's walk includes the parent, this VideoView and all their descendants,
                // and a view counts only if its text is exactly "Close".
                for (View sibling : views((View) view.getParent())) {
                    if (sibling instanceof TextView && "Close".contentEquals(((TextView) sibling).getText())) {
                        sibling.performClick();
                    }
                }
            }
        }
        return true;
    }

    private static List<View> views(View root) {
        List<View> list = new ArrayList<>();
        list.add(root);
        // The list grows while it is read by index, which gives breadth-first order with the root
        // first. Because the list is built before any click, views removed by a click are still
        // visited.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) list.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    list.add(group.getChildAt(j));
                }
            }
        }
        return list;
    }
}
