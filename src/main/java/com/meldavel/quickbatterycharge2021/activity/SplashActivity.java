/*
 * Shows a full-screen splash screen themed light or dark from the saved preference and initializes
 * the Audience Network ad SDK. After three seconds it opens HomeActivity and finishes itself. The
 * pending launch is kept in two fields so that onDestroy can cancel it.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.AudienceNetworkAds;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

public class SplashActivity extends Activity {

    Handler delayHandler;
    Runnable launchTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.initLocale(this);

        boolean isDark = AppPreferences.getInstance(this).isDarkTheme();

        // The theme must be set before setContentView so that the inflated layout and the
        // attribute lookup below use the chosen light or dark values.
        setTheme(isDark ? R.style.AppTheme_Dark : R.style.AppTheme);

        // Android requires window features to be requested before setContentView, so this order is
        // fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        AudienceNetworkAds.initialize(this);
        AdHelper.setTestDeviceId(getResources().getString(R.string.device_id));

        TypedValue tv = new TypedValue();
        // Resolves myBgColor from the theme just applied, so the status and navigation bars match
        // the page background.
        getTheme().resolveAttribute(R.attr.myBgColor, tv, true);
        int pageBgColor = tv.data;

        getWindow().setStatusBarColor(pageBgColor);
        getWindow().setNavigationBarColor(pageBgColor);

        delayHandler = new Handler();

        launchTask = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };

        delayHandler.postDelayed(launchTask, 3000);
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops HomeActivity from opening after the splash screen
        // has been destroyed, for example when the user leaves within the three seconds.
        if (delayHandler != null && launchTask != null) {
            delayHandler.removeCallbacks(launchTask);
        }

        super.onDestroy();
    }
}
