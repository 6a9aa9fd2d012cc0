/*
 * Robolectric tests of DroidUtils: the APK check against a real APK and a text file, the
 * messaging-category lookup against a package registered in the shadow package manager, file
 * copying to a normal file and to a full device, and the notification that opens a downloaded APK.
 */
package com.lm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/** The Lm SDK's Android helpers a host app may call. */
@RunWith(RobolectricTestRunner.class)
public class DroidUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void packageChecksAnswerForWhatTheyAreAsked() throws Exception {
        Properties build = new Properties();
        // The path of a real APK comes from the test config properties the Android build puts on
        // the test classpath, so apkInvalid sees a real package.
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        assertFalse(DroidUtils.apkInvalid(activity, build.getProperty("android_resource_apk")));
        // An empty text file is not a package, so apkInvalid answers true.
        assertTrue(DroidUtils.apkInvalid(activity, folder.newFile("notes.txt").getPath()));

        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_MESSAGING);
        // The activity is registered with a MAIN filter in the messaging category, so the check
        // answers true for its package and false for a package never registered.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sms, filter);
        assertTrue(DroidUtils.checkPackageIsDisableCategory(activity, "com.example.sms"));
        assertFalse(DroidUtils.checkPackageIsDisableCategory(activity, "com.example.game"));
    }

    @Test
    public void copyToAFullDiskFails() throws Exception {
        File source = folder.newFile("a.bin");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // 4096 zero bytes give the copy real data to write.
            out.write(new byte[4096]);
        }
        assertTrue(DroidUtils.copyFile(source, new File(folder.getRoot(), "b.bin")));
        // On Linux every write to /dev/full fails with no space left, so copyFile must return
        // false there instead of throwing.
        assertFalse(DroidUtils.copyFile(source, new File("/dev/full")));
    }

    @Test
    public void downloadNoticeOpensTheInstaller() {
        // The first posted notification must open the APK path as a file URI with ACTION_VIEW,
        // show the given title and use the system download-done icon.
        assertTrue(new DroidUtils().showApkNotification(activity, "/sdcard/game.apk", "Game"));

        Notification notice = shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("file:///sdcard/game.apk", opens.getDataString());
        assertEquals("Game", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.stat_sys_download_done, notice.getSmallIcon().getResId());
    }
}
