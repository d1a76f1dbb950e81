/*
 * Robolectric tests for the launcher screen. Each test launches whatever the launcher intent
 * resolves to through Start, taps the content view's first child and inspects what
 * NotificationManager then holds. Tests that vary the device set Build fields and screen
 * qualifiers before tap() launches the activity, so the values are in place when the button posts
 * its notification. The other tests run on Robolectric's default device.
 */
package com.quaveren.sharelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Taps the launched app's button and returns the text of notification 1. Robolectric resets Build after each test. */
    private static String tap() throws Exception {
        Activity activity = Start.launch(Start.launcherIntent());
        Start.screenButton(activity).performClick();
        // Reads index 0 only, so the helper assumes the tap posted at least one notification; an
        // empty array throws here.
        Notification n = activity.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void launcherShowsTheButton() throws Exception {
        Activity activity = Start.launch(Start.launcherIntent());
        assertTrue(activity instanceof MainActivity);
        Button button = Start.screenButton(activity);
        assertEquals("Send notification", button.getText().toString());
    }

    @Test
    public void tapPostsTheDeviceNotification() throws Exception {
        Activity activity = Start.launch(Start.launcherIntent());
        Start.screenButton(activity).performClick();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // A single tap must leave exactly one notification, and its id must be 1.
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals(1, manager.getActiveNotifications()[0].getId());
        Notification n = manager.getActiveNotifications()[0].getNotification();
        assertEquals(R.drawable.smartphone_icon2_small, n.getSmallIcon().getResId());
        // Both strings are what the default Robolectric device produces: the title combines
        // density and ABI, and the body combines the Android version with a number.
        assertEquals("DPI: 160    Arch: armeabi-v7a", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Android Version: 15 Google Play Services: 832", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void scoreDigitsFollowApiAbiAndDensity() throws Exception {
        // Changes only the ABI list, SDK_INT and, through the xxhdpi qualifier, the density, and
        // expects a number different from the default test's 832.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        assertTrue(tap().endsWith("Google Play Services: 488"));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void beforeLollipopCpuAbiCountsAndOffBucketDensityScoresZero() throws Exception {
        // Sets the single CPU_ABI field instead of the ABI list, drops SDK_INT to KitKat and uses
        // a 420dpi screen, then expects yet another number.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        assertTrue(tap().endsWith("Google Play Services: 50"));
    }
}
