/*
 * Helpers shared by the native tests. Recorder turns each NativeAdListener callback into a string
 * of the event and block id, plus the code for failures. serve registers image files on the server
 * and points the static served fields of the GDT, InMobi and Uniplay SDK classes, and the DSP
 * answer, at them. reported scans the reports the server received for a native one with the given
 * fields. Tests call serve before init so that loads find their material, and they poll reported
 * through TestSdk.await.
 */
package com.valretix.nativead;

import com.inmobi.ads.InMobiNative;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.uniplay.adsdk.AdNative;
import com.valretix.ValretixNativeAd;
import com.valretix.testing.TestSdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubAdServer;

/**
 * What the native tests share: a host NativeAdListener that writes down what it is told
 * ("loaded n1", "failed n1 1001", ...), the material the stand-in SDKs and the DSP serve, and the
 * reports the server received.
 */
final class NativeAds {

    private NativeAds() {
    }

    static class Recorder implements ValretixNativeAd.NativeAdListener {
        /**
         * Synchronized because the await lambdas read it while SDK callbacks add to it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onAdLoaded(String blockId) {
            events.add("loaded " + blockId);
        }

        @Override
        public void onAdLoadFailed(String blockId, int code, String msg) {
            // msg is dropped so that assertions do not depend on its wording. An empty block id
            // yields two spaces, as in "failed  5001".
            events.add("failed " + blockId + " " + code);
        }

        @Override
        public void onAdDisplayed(String blockId) {
            events.add("displayed " + blockId);
        }

        @Override
        public void onAdClicked(String blockId) {
            events.add("clicked " + blockId);
        }
    }

    /**
     * Has the GDT, InMobi and Uniplay stand-ins serve ads whose images the server holds, and the DSP
     * serve the own native ad for {@code ownBlockId}.
     */
    static void serve(StubAdServer server, String ownBlockId) {
        String url = server.url();
        // Each image path is registered before any URL pointing at it is handed out.
        for (String file : new String[]{"icon.png", "image.png", "own-icon.png", "own-image.png"}) {
            server.answer("img/" + file, file);
        }
        NativeAD.served = new NativeADDataRef(url + "img/icon.png", url + "img/image.png", "GDT ad",
                "", 4, true);
        InMobiNative.servedImageUrl = url + "img/image.png";
        AdNative.servedIconUrl = url + "img/icon.png";
        AdNative.servedImageUrl = url + "img/image.png";
        // The own ad carries pAdType 5, the adType that reported treats as native. pBlockId ties
        // it to ownBlockId. Its show and click tracking URLs point at dsp/show and dsp/click,
        // whose hits NativeAdManagerTest checks.
        server.answer(TestSdk.DSP_PATH, 5, "{\"ret\":0,\"data\":{\"bidId\":\"bid-1\",\"adInfos\":[{"
                + "\"pAdType\":5,\"pBlockId\":\"" + ownBlockId + "\",\"basicInfo\":{\"adId\":\"ad-1\","
                + "\"title\":\"Own ad\",\"iconUrl\":\"" + url + "img/own-icon.png\",\"targetUrl\":\""
                + url + "landing\"},\"extraInfo\":{\"imgUrls\":[\"" + url + "img/own-image.png\"]},"
                + "\"eventTraking\":{\"reportDataShowUrls\":[\"" + url + "dsp/show\"],"
                + "\"reportDataClickUrls\":[\"" + url + "dsp/click\"]}}]}}");
    }

    /** Whether the server got a native report of {@code eventType} from {@code dspId} for {@code blockId}. */
    static boolean reported(StubAdServer server, String dspId, String eventType, String blockId) {
        // Returns on the first match and returns false while nothing matches yet, so callers can
        // poll it.
        for (JSONObject report : TestSdk.reports(server)) {
            if (report.optInt("adType") == 5 && eventType.equals(report.optString("eventType"))
                    && blockId.equals(report.optString("blockId"))
                    && (dspId == null || dspId.equals(report.optString("dspId")))) {
                return true;
            }
        }
        return false;
    }
}
