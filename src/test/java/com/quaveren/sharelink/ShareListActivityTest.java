/*
 * Robolectric tests that hand the app a shared text or a viewed link and check what it does next:
 * which ACTION_VIEW intent it starts, which notifications it posts and whether it finishes. Each
 * intent goes through Start.launch, so it reaches whichever activity the manifest routes it to.
 * started() and posted() then read the outcome back from Robolectric's shadows and from the system
 * NotificationManager.
 */
package com.quaveren.sharelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {

    /**
     * Search URL prefix. Expected results are this prefix with the extracted text appended
     * verbatim, or with nothing appended.
     */
    private static final String SEARCH = "http://www.apkmirror.com/?post_type=app_release&searchtype=app&s=";

    private static Activity share(String text) throws Exception {
        return Start.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call on one
        // activity reads the following start, or null once none remain.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    private static StatusBarNotification[] posted(Activity activity) {
        return activity.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    @Test
    public void sharedStoreLinkOpensSiteSearch() throws Exception {
        Activity activity = share("https://play.google.com/store/apps/details?id=com.example.app");
        assertTrue(activity instanceof ShareListActivity);
        // The store link's id query value, com.example.app, is the text appended to the search
        // prefix.
        assertEquals(SEARCH + "com.example.app", started(activity));
        assertEquals(1, posted(activity)[0].getId());
        assertEquals(R.drawable.smartphone_icon2, posted(activity)[0].getNotification().getSmallIcon().getResId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedApkMirrorLinkClearsThisAppAsPreferredHandler() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        filter.addDataAuthority("www.apkmirror.com", null);
        ComponentName self = new ComponentName(RuntimeEnvironment.getApplication(), ShareListActivity.class);
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_HOST, new ComponentName[] {self}, self);

        String link = "https://www.apkmirror.com/apk/example/app/";
        Activity activity = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        // The link is reopened unchanged as the next started view, and exactly one notification is
        // posted alongside it.
        assertEquals(link, started(activity));
        assertEquals(1, posted(activity).length);
        List<ComponentName> preferred = new ArrayList<>();
        // A null package name asks for the preferred activities of every package, so an empty
        // result means the registration above is gone.
        pm.getPreferredActivities(new ArrayList<>(), preferred, null);
        assertTrue(preferred.isEmpty());
    }

    @Test
    public void emptyShareStartsAndPostsNothing() throws Exception {
        // An empty EXTRA_TEXT and a missing one must behave alike: nothing is started, nothing is
        // posted, and the activity still finishes.
        for (Intent intent : new Intent[] {
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ""),
                new Intent(Intent.ACTION_SEND).setType("text/plain")}) {
            Activity activity = Start.launch(intent);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(0, posted(activity).length);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void textWithOneDottedNameSearchesForNothing() throws Exception {
        // The text holds a dotted name but no store link, and the expected URL is the bare prefix
        // with an empty query.
        assertEquals(SEARCH, started(share("have a look at example.com")));
    }
}
