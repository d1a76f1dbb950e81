/*
 * Shows the main layout and, when sendNotification is called with a View (the form android:onClick
 * handlers use), posts a notification describing the device. The handler reads screen density, the
 * primary CPU ABI and the Android API level. It turns each into a single digit through fixed
 * tables and joins them as hundreds, tens and units into one number shown beside the release
 * string. No state is kept between calls: each call rebuilds every value and reposts under
 * notification id 1.
 */
package com.quaveren.sharelink;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * The View argument is never read; the method only needs this activity as Context for
     * resources, the builder and the system service.
     */
    public void sendNotification(View view) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // density is a scale factor relative to 160 dpi, so 2.0 gives 320, which matches
        // DENSITY_XHIGH, while a factor such as 2.625 gives 420 and falls to the default.
        int densityDpi = (int)(dm.density * DisplayMetrics.DENSITY_DEFAULT);

        // Last digit of the estimated Play Services variant: screen density
        int dpiScore = 0;
        // Matching is exact, so only the four listed buckets score; HIGH and XHIGH share the digit
        // 4.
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
        // SUPPORTED_ABIS exists only from Lollipop on, so older releases read CPU_ABI instead;
        // index 0 is the most preferred ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            arch = Build.CPU_ABI;
        } else {
            arch = Build.SUPPORTED_ABIS[0];
        }

        // Middle digit: CPU architecture
        int archScore = 0;
        // An ABI string not listed here keeps archScore at 0.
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
        // Every level up to KITKAT scores 0, KITKAT_WATCH 5, the two Lollipop levels 2, and M
        // through N_MR1 4.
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
            // Any level not named above, including every later release, scores 8.
            default:
                sdkScore = 8;
        }

        int sdkScoreConverted = sdkScore * 100;
        int archScoreConverted = archScore * 10;
        // Each score is at most 8, so the digits never carry: API 23, arm64-v8a and 320 dpi give
        // 400 + 40 + 4 = 444. With sdkScore 0 the number has only two digits, e.g. KitKat,
        // armeabi-v7a and 160 dpi give 32.
        int gpsScore = sdkScoreConverted + archScoreConverted + dpiScore;

        String gps = Integer.toString(gpsScore);

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.smartphone_icon2_small)
            .setContentTitle("DPI: "+dpi+"    Arch: "+arch)
            .setContentText("Android Version: "+androidOS+" Google Play Services: "+gps)
            .setStyle(new NotificationCompat.BigTextStyle()
            .bigText("Android Version: "+androidOS+"\nGoogle Play Services: "+gps));
        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, each call replaces the earlier notification rather than adding
        // another.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
