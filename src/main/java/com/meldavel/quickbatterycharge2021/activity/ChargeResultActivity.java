/*
 * Reads the last charging session back from AppPreferences once, in onCreate, and puts it into the
 * result screen's text fields without recalculating anything. The chosen theme is applied before
 * the layout is inflated, and the status and navigation bars are tinted with the theme's
 * background colour.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

import java.util.Locale;

/**
 * Opened on unplug: shows the charging session BatteryStatusReceiver stored (percent gained,
 * duration, charger type and the last full charge).
 */
public class ChargeResultActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        // setTheme has to come before setContentView so that the inflated views pick up the chosen
        // style.
        setTheme((AppPreferences.getInstance(this).isDarkTheme()) ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_charge_result);

        TypedValue typed_value = new TypedValue();
        // With resolveRefs set to true, typed_value.data holds the colour itself rather than a
        // reference to it, so it can go straight to both window bars.
        getTheme().resolveAttribute(R.attr.myBgColor, typed_value, true);
        int color = typed_value.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        AppPreferences preferences = AppPreferences.getInstance(this);
        // The quantity is stored as a whole number, so 35 gives the label "35%".
        String quantity = preferences.getChargeQuantity() + "%";
        ((TextView) findViewById(R.id.tvQuantity)).setText(quantity);
        // Hours and minutes of the session, as ChargeHistoryFragment shows them: 5,400,000 ms is
        // "01:30".
        long duration = preferences.getChargeDuration();
        ((TextView) findViewById(R.id.tvTimeCharge)).setText(String.format(Locale.US, "%02d:%02d", duration / 3600000, (duration / 60000) % 60));
        ((TextView) findViewById(R.id.tvChargeType)).setText(preferences.getChargeType());
        // TimeFull stays null until a full charge has been recorded, and in that case the label
        // keeps whatever text the layout gives it.
        if (preferences.getLastFullCharge() != null) {
            ((TextView) findViewById(R.id.tvLastFull)).setText(preferences.getLastFullCharge());
        }

        AdHelper.loadNativeBannerAd(this, findViewById(R.id.native_banner_container), getResources().getString(R.string.fb_native_banner_id));
    }

    @Override
    public void onClick(View view) {
        // Only the back control is handled here, and it just closes this screen.
        switch (view.getId()) {
            case R.id.lr_back:
                finish();
                break;
        }
    }
}
