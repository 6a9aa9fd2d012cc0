/*
 * Exercises utility calls after TestSdk.init. It runs a DesCipher encode and decode round trip,
 * judges DebugConfig's switch by what init writes to the log, and has AggregationConfigLoader hand
 * a good reply and then a failing one to its ConfigCallback. Every test starts from a fresh stub
 * server and an initialized activity held in fields.
 */
package com.valretix.adutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.valretix.adutil.helper.DebugConfig;
import com.valretix.adutil.helper.DesCipher;
import com.valretix.core.ConfigCallback;
import com.valretix.core.config.AggregationConfigLoader;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubAdServer;

/** The utility calls a host app may make after init: DES, the debug switch, the config loader. */
@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {

    private StubAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.server();
        activity = TestSdk.init(TestSdk.activity());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void desRoundTrip() {
        String cipher = DesCipher.encode("password", "block-1 secret");

        // The cipher text must differ from the plain text and must decode back to it under the
        // same key.
        assertNotEquals("block-1 secret", cipher);
        assertEquals("block-1 secret", DesCipher.decode("password", cipher));
    }

    @Test
    public void debugModeSwitchesTheSdkLogOffAndOn() {
        DebugConfig.setDebugMode(false);
        // The captured log is cleared first so that setUp's own init, which ran in debug mode or
        // not, cannot count as a ready message.
        ShadowLog.clear();
        TestSdk.init(activity);
        assertFalse(readyLogged());

        DebugConfig.setDebugMode(true);
        TestSdk.init(activity);
        assertTrue(readyLogged());
    }

    private static boolean readyLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ValretixAds")) {
            // Only entries below WARN count, so a ready line logged as a warning or an error would
            // not satisfy the check.
            if (item.type < Log.WARN && item.msg.contains("is ready")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aggregationConfigLoaderAnswersItsCaller() {
        List<String> results = new ArrayList<>();
        ConfigCallback callback = new ConfigCallback() {
            @Override
            public void onComplete(Object... args) {
                results.add("complete");
            }

            @Override
            public void onError(int code, String msg) {
                results.add("error " + code);
            }
        };
        TestSdk.Config config = TestSdk.config().block("b1", "0").app("GDT", "gdt-app", "s")
                .normal("b1", "GDT", "gdt-1", 1);

        // The reply is registered for ad type 2 on the config path, and the loader is asked with
        // that same type.
        server.answer(TestSdk.CONFIG_PATH, 2, config.json());
        AggregationConfigLoader.get().loadAggregationConfig("b1", 2, callback);
        TestSdk.await("the loader's first answer", () -> results.size() == 1);

        // ret(1) gives the same config a nonzero ret, which the loader must answer with error
        // 500101, as asserted below.
        server.answer(TestSdk.CONFIG_PATH, 2, config.ret(1).json());
        AggregationConfigLoader.get().loadAggregationConfig("b1", 2, callback);
        TestSdk.await("the loader's second answer", () -> results.size() == 2);

        // The order matters: the success has to arrive before the error.
        assertEquals("[complete, error 500101]", results.toString());
    }
}
