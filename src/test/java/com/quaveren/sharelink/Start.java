/*
 * Test-side helpers shared by the other test classes, plus a runnable entry point. launch()
 * resolves an intent against the app's manifest and drives the matching activity through setup();
 * launcherIntent() supplies the launcher's intent, and screenButton() reaches the button. run()
 * uses all three, choosing its intent from the share and open system properties. It then prints
 * the resulting activity, every active notification, the next started intent and whether the
 * activity is finishing.
 */
package com.quaveren.sharelink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric plays the device and the user. Not a test, and `mvn test` leaves it
 * out; run it by name: mvn test -Dtest=Start [-Dshare=TEXT | -Dopen=URL]. With no option it opens
 * the app from the launcher and taps its button.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Resolves the intent against the app's manifest, as the system does, and starts that activity. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // MATCH_DEFAULT_ONLY keeps only activities whose filters declare CATEGORY_DEFAULT, as
        // implicit starts on a device do.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            throw new IllegalStateException("No activity of the app handles " + intent);
        }
        // The resolved name is loaded by reflection, and asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible, so the
        // notifications and starts the tests read have already happened when this returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static Button screenButton(Activity activity) {
        // Assumes the activity's content view is a ViewGroup whose first child is the Button; any
        // other layout fails the casts.
        return (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void run() throws Exception {
        String share = System.getProperty("share");
        String open = System.getProperty("open");
        Activity activity;
        // share wins when both properties are set; open is used only when share is absent.
        if (share != null) {
            activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share));
        } else if (open != null) {
            activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(open)).addCategory(Intent.CATEGORY_BROWSABLE));
        } else {
            activity = launch(launcherIntent());
            Button button = screenButton(activity);
            System.out.println("Screen: button \"" + button.getText() + "\", tapped");
            button.performClick();
        }
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("Notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Only the first queued start is printed; any further starts stay in the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started next: " + (next == null ? "nothing" : next.getAction() + " " + next.getData()));
        System.out.println("Finished: " + activity.isFinishing());
    }
}
