/*
 * Shows a guide layout with a native banner ad and an OK button that logs an analytics event and
 * closes the screen. It applies the saved dark or light theme before inflating the layout and
 * tints the system bars from it, but it does not call DeviceUtils.initLocale.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

/**
 * Extends plain Activity, so there is no support toolbar. setTheme still runs before
 * setContentView so the layout uses the chosen theme.
 */
public class PermissionActivity extends Activity {
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_guide_setting);
        analytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        RelativeLayout adContainer = findViewById(R.id.native_banner_container);
        AdHelper.loadNativeBannerAd(this, adContainer, getResources().getString(R.string.fb_native_banner_id));
        // The button's view id is logged before finish(), so the event is recorded even though the
        // screen closes right after.
        findViewById(R.id.na_guide_ok).setOnClickListener(view ->

        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            finish();
        });
    }
}
