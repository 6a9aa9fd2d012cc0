/*
 * Sets up the pieces every SDK test needs. server starts a StubAdServer and aims the SDK's config
 * and stat hosts at it, while activity and init give a started host activity with the SDK
 * initialized. await polls while running the main looper, so work on the SDK's other threads can
 * finish. Config builds the aggregation answer the server returns for CONFIG_PATH, and reports and
 * events read back what the SDK posted to REPORT_PATH. server has to run before init, so the SDK's
 * first requests reach the stub.
 */
package com.valretix.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubAdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the SDK's tests share: the stand-in server, the SDK started against it as a host app starts
 * it, waiting for the SDK's worker threads, and the config JSON the server answers with.
 */
public final class TestSdk {

    /**
     * The paths are relative to the server URL; the server keys its answers and hits by them.
     */
    public static final String APP_KEY = "test-app-key";
    public static final String REPORT_PATH = "adx/v1/reportAdx";
    public static final String CONFIG_PATH = "adx/v2/intergration";
    public static final String DSP_PATH = "adx/v2/dsp";

    private TestSdk() {
    }

    /** Starts the stand-in server and points the SDK's hosts at it. */
    public static StubAdServer server() throws IOException {
        StubAdServer server = StubAdServer.start();
        // Both hosts are static, so they stay on this server until the next call sets them again.
        ValretixAdsConfig.CONFIG_HOST = server.url();
        ValretixAdsConfig.STAT_HOST = server.url();
        return server;
    }

    /** A started host activity. */
    public static Activity activity() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the SDK for {@code activity}, as a host app does. */
    public static Activity init(Activity activity) {
        ValretixAds.init(activity, APP_KEY);
        return activity;
    }

    /** Runs the main looper until {@code done} holds; fails after 10 s. */
    public static void await(String what, Callable<Boolean> done) {
        // The deadline uses wall-clock time, not the looper's clock, because await also waits on
        // worker threads.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Each round first runs the main-thread tasks already due and then checks done.
                // Results that workers post arrive in a later round.
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    // fail throws an AssertionError, which is an Error, so the catch below does
                    // not take it and the timeout message reaches the runner unchanged.
                    fail("timed out waiting for " + what);
                }
                // A short sleep gives worker threads time between rounds. At 20 ms, a 10 s wait is
                // about 500 rounds.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by done, and an interrupted sleep, become assertion failures.
            throw new AssertionError(e);
        }
    }

    /** The report events the server received, in order. */
    public static List<JSONObject> reports(StubAdServer server) {
        List<JSONObject> list = new ArrayList<>();
        for (StubAdServer.Hit hit : server.hits(REPORT_PATH)) {
            try {
                // Each report body must be one JSON object; anything else fails the test.
                list.add(new JSONObject(hit.text()));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return list;
    }

    /** The event types of the reports for {@code adType}, in order. */
    public static List<String> events(StubAdServer server, int adType) {
        List<String> list = new ArrayList<>();
        for (JSONObject report : reports(server)) {
            // optInt yields 0 for a report without adType, so such reports match only adType 0. A
            // missing eventType reads as an empty string.
            if (report.optInt("adType") == adType) {
                list.add(report.optString("eventType"));
            }
        }
        return list;
    }

    public static Config config() {
        return new Config();
    }

    /** An aggregation config answer, as the config server sends it. */
    public static final class Config {
        /**
         * These become appBlockIdList, thirdPartyAppInfo, thirdBlockList and globalConfig in the
         * data object.
         */
        private final JSONArray appBlocks = new JSONArray();
        private final JSONArray apps = new JSONArray();
        private final JSONArray blocks = new JSONArray();
        private final JSONObject global = new JSONObject();
        private int ret = 0;

        Config() {
            // Every config carries these defaults, and global can overwrite them by key.
            put(global, "supportNetworkType", 1);
            put(global, "lifeCycle", 3600000L);
        }

        /** Our block, with its daily show limit ("0": none) and fill rate 1. */
        public Config block(String ourBlockId, String showLimit) {
            // The block is written twice. It goes into appBlockIdList with rate 1 and the show
            // limit, and into thirdBlockList with empty configs and prioritConfig arrays that
            // normal and priority fill later. So block must come before them for the same id.
            appBlocks.put(put(put(put(new JSONObject(), "ourBlockId", ourBlockId), "rate", 1),
                    "showLimit", showLimit));
            JSONObject block = put(put(new JSONObject(), "blockId", ourBlockId), "blockIdName",
                    ourBlockId);
            put(block, "configs", new JSONArray());
            put(block, "prioritConfig", new JSONArray());
            blocks.put(block);
            return this;
        }

        /** A platform's app credentials. */
        public Config app(String name, String appKey, String appSecret) {
            apps.put(put(put(put(new JSONObject(), "thirdPartyName", name), "thirdPartyAppkey",
                    appKey), "thirdPartyAppsecret", appSecret));
            return this;
        }

        /** A platform drawn by weight for our block. */
        public Config normal(String ourBlockId, String name, String thirdBlockId, double rate) {
            // The weighted entry uses the key thirdBlockId, while priority uses thirdPartyBlockId.
            // showNumber starts at 0.
            entries(ourBlockId, "configs").put(put(put(put(put(new JSONObject(),
                    "thirdPartyName", name), "thirdBlockId", thirdBlockId), "rate", rate),
                    "showNumber", 0));
            return this;
        }

        /** A platform tried by index for our block. */
        public Config priority(String ourBlockId, String name, String thirdBlockId, int index) {
            entries(ourBlockId, "prioritConfig").put(put(put(put(put(new JSONObject(),
                    "thirdPartyName", name), "thirdPartyBlockId", thirdBlockId), "index", index),
                    "showNumber", 0));
            return this;
        }

        public Config global(String key, Object value) {
            put(global, key, value);
            return this;
        }

        public Config ret(int ret) {
            this.ret = ret;
            return this;
        }

        /** The "data" object alone. */
        public JSONObject data() {
            JSONObject data = new JSONObject();
            put(data, "appBlockIdList", appBlocks);
            put(data, "thirdPartyAppInfo", apps);
            put(data, "thirdBlockList", blocks);
            put(data, "globalConfig", global);
            // serverInfo is fixed: bidId bid-1, userType 1 and configId config-1.
            JSONObject serverInfo = put(put(new JSONObject(), "bidId", "bid-1"), "userType", 1);
            put(data, "serverInfo", put(serverInfo, "configId", "config-1"));
            return data;
        }

        public String json() {
            // ret defaults to 0 and can be changed with ret(int) before json is called.
            return put(put(new JSONObject(), "ret", ret), "data", data()).toString();
        }

        private JSONArray entries(String ourBlockId, String key) {
            for (int i = 0; i < blocks.length(); i++) {
                JSONObject block = blocks.optJSONObject(i);
                // Returns the first block with this id. After a duplicate block call, entries
                // still go to the first copy, and an unknown id throws.
                if (ourBlockId.equals(block.optString("blockId"))) {
                    return block.optJSONArray(key);
                }
            }
            throw new IllegalArgumentException("no block " + ourBlockId);
        }

        private static JSONObject put(JSONObject json, String key, Object value) {
            // JSONException is checked; turning it into IllegalArgumentException lets the builder
            // methods chain.
            try {
                return json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
