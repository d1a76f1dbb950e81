/*
 * Receives a shared link, either plain text in EXTRA_TEXT or the intent's data URI, and opens an
 * apkmirror.com URL for it through an ACTION_VIEW intent, then closes without showing a layout. A
 * link that already contains apkmirror.com is opened as is; for any other link, getAppName reduces
 * it to a package-like name that becomes the search term. openApkMirror hands the URL to
 * startBrowserSearch through the myUrl field, so the field must be assigned before that call. Once
 * a link is opened, sendNotification posts a device summary.
 */
package com.quaveren.sharelink;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareListActivity extends AppCompatActivity {

    /**
     * Written by openApkMirror just before each startBrowserSearch call, which reads it.
     */
    String myUrl = "";
    /**
     * onCreate never leaves this null; it stays empty when the intent carries neither matching
     * text nor data.
     */
    String playLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Checking getType for null first keeps equals off a null value; other MIME types fall
        // through to the data URI branch.
        if (intent.getType() != null && intent.getType().equals("text/plain")) {
            playLink = intent.getStringExtra(Intent.EXTRA_TEXT);
            // EXTRA_TEXT may be absent, and openApkMirror calls equals on playLink, so a missing
            // extra becomes an empty string.
            if (playLink == null) {
                playLink = "";
            }
        } else if (intent.getData() != null) {
            Uri myData = intent.getData();
            playLink = myData.toString();
        }

        // openApkMirror ignores its View argument; a throwaway View only satisfies the signature.
        openApkMirror(new View(this));

        super.onCreate(savedInstanceState);

        // Finishing inside onCreate means the activity shows no UI.
        this.finish();

    }


    // ---------------------------------------
    // Retrieve app package name from the shared link
    private String getAppName(String playLink) {

        String re1=".*?";   // Non-greedy match on filler
        // Matches a first domain-like token (labels, a dot, a final label) not followed by a word
        // character or dot; it is not captured.
        String re2="(?:[a-z][a-z\\.\\d\\-]+)\\.(?:[a-z][a-z\\-]+)(?![\\w\\.])";    // Fully Qualified Domain Name 1
        String re3=".*?";   // Non-greedy match on filler
        // Same shape as re2 but captured as group 1, so the result is the second domain-like
        // token, not the first.
        String re4="((?:[a-z][a-z\\.\\d\\-]+)\\.(?:[a-z][a-z\\-]+))(?![\\w\\.])";   // Fully Qualified Domain Name 2

        String fqdn1 = "";

        Pattern p = Pattern.compile(re1+re2+re3+re4,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher m = p.matcher(playLink);

        // Only the first match counts. Input with fewer than two domain-like tokens makes find
        // fail, so an empty string is returned.
        if (m.find()) {
            fqdn1=m.group(1);
        }

        return fqdn1;

    }
    // ---------------------------------------

    public void openApkMirror(View view) {

        // An empty link skips both branches, so nothing is opened and no notification is posted.
        if (!(playLink.equals("")) && (playLink.contains("apkmirror.com"))) {
            myUrl = playLink;
            startBrowserSearch();

            sendNotification();

        } else if (!(playLink.equals(""))) {
            // If getAppName returns empty, this still builds a search URL, with an empty s value.
            myUrl = "http://www.apkmirror.com/?post_type=app_release&searchtype=app&s="+getAppName(playLink);
            startBrowserSearch();

            sendNotification();

        }

    }


    /**
     * Uses the same digit tables and sum as MainActivity.sendNotification, e.g. 444 for API 23,
     * arm64-v8a and 320 dpi; only the icon and the newline in the collapsed text differ.
     */
    public void sendNotification() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = (int)(dm.density * DisplayMetrics.DENSITY_DEFAULT);

        // Last digit of the estimated Play Services variant: screen density
        int dpiScore = 0;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                dpiScore = 2;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiScore = 4;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpiScore = 4;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpiScore = 8;
                break;
            default:
                dpiScore = 0;
                break;
        }

        String dpi = Integer.toString(densityDpi);

        String arch;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            arch = Build.CPU_ABI;
        } else {
            arch = Build.SUPPORTED_ABIS[0];
        }

        // Middle digit: CPU architecture
        int archScore = 0;
        if (arch.equals("armeabi")) {
            archScore = 1;
        } else if (arch.equals("armeabi-v7a")) {
            archScore = 3;
        } else if (arch.equals("arm64-v8a")) {
            archScore = 4;
        } else if (arch.equals("mips")) {
            archScore = 5;
        } else if (arch.equals("x86")) {
            archScore = 7;
        } else if (arch.equals("x86_64")) {
            archScore = 8;
        }

        String androidOS = Build.VERSION.RELEASE;

        // First digit: Android API level
        int sdkScore = 0;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.BASE:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.BASE_1_1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.CUPCAKE:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.DONUT:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.ECLAIR:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.ECLAIR_0_1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.ECLAIR_MR1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.FROYO:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.KITKAT:
                sdkScore = 0;
                break;
            case Build.VERSION_CODES.KITKAT_WATCH:
                sdkScore = 5;
                break;
            case Build.VERSION_CODES.LOLLIPOP:
                sdkScore = 2;
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                sdkScore = 2;
                break;
            case Build.VERSION_CODES.M:
                sdkScore = 4;
                break;
            case Build.VERSION_CODES.N:
                sdkScore = 4;
                break;
            case Build.VERSION_CODES.N_MR1:
                sdkScore = 4;
                break;
            default:
                sdkScore = 8;
        }

        int sdkScoreConverted = sdkScore * 100;
        int archScoreConverted = archScore * 10;
        // Each digit is at most 8, so the sum stays between 0 and 888.
        int gpsScore = sdkScoreConverted + archScoreConverted + dpiScore;

        String gps = Integer.toString(gpsScore);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.smartphone_icon2)
                        .setContentTitle("DPI: "+dpi+"    Arch: "+arch)
                        .setContentText("Android Version: "+androidOS+"\nGoogle Play Services: "+gps)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("Android Version: "+androidOS+"\nGoogle Play Services: "+gps));
        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // MainActivity uses the same id 1, so within the app this replaces a notification from
        // either screen.
        mNotificationManager.notify(1, mBuilder.build());
    }



    // --------------------------------------------
    // ------- TestForManiFilter_AppMirror --------
    // --------------------------------------------

    private void startBrowserSearch() {

        // ACTION_VIEW on an http URL lets the system pick a browser or any other app registered
        // for that URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(myUrl));

        boolean isMyApp = isMyAppLauncherDefault();

        // Drop this app as default handler so the link is not routed back here
        if (isMyApp) {
            PackageManager pm = getPackageManager();
            // This drops every default-handler choice recorded for this package, not only the one
            // for apkmirror.com, so the system resolves the link afresh.
            pm.clearPackagePreferredActivities("com.quaveren.sharelink");
        }

        startActivity(intent);

    }

    // Checks whether this app is a preferred handler for apkmirror.com links
    private boolean isMyAppLauncherDefault() {

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataAuthority("www.apkmirror.com", null);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();

        // With a null package name the call covers the preferred activities of all packages, so
        // the loop below matches on this app's own package name.
        packageManager.getPreferredActivities(filters, activities, null);

        // Returns at the first component owned by this package; an empty list gives false.
        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;

    }

}
