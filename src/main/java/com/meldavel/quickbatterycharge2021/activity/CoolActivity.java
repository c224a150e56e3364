/*
 * Runs the cool-down flow in a fixed order. onCreate starts AppKillTask at once, and the task's
 * finished callback reads the temperature and switches the status text. The visit is stamped as
 * feature 7 before the shortcut cards are checked. Card taps are logged to Firebase, then open the
 * matching screen and finish this one. onDestroy cancels the task if it is still running.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.helper.ActionTracker;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.task.AppKillTask;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

/**
 * Phone-cool screen. It stops background apps with AppKillTask, then shows the CPU temperature
 * and the shortcut cards that are due.
 */
public class CoolActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are fields because the task callback writes to them after onCreate has returned.
     */
    TextView temperatureText, statusText;
    /**
     * Kept so that onDestroy can cancel the task.
     */
    AppKillTask coolTask;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        setTheme((AppPreferences.getInstance(this).isDarkTheme()) ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_cool);
        analytics = FirebaseAnalytics.getInstance(this);

        TypedValue typed_value = new TypedValue();
        getTheme().resolveAttribute(R.attr.myBgColor, typed_value, true);
        int color = typed_value.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        temperatureText = findViewById(R.id.tvCpuTemperature);
        statusText = findViewById(R.id.tvCoolStatus);
        LinearLayout lrBoost = findViewById(R.id.rlBoost);
        LinearLayout lrClean = findViewById(R.id.rlClean);
        LinearLayout lrCool = findViewById(R.id.rlCool);
        // All three cards share one background, chosen by the same dark-theme flag that picked the
        // activity theme.
        int card = AppPreferences.getInstance(this).isDarkTheme() ? R.drawable.shadow_background_dark : R.drawable.shadow_background;
        lrBoost.setBackgroundResource(card);
        lrClean.setBackgroundResource(card);
        lrCool.setBackgroundResource(card);

        // The temperature is read only when AppKillTask reports it has finished, that is, after
        // the apps were stopped.
        coolTask = new AppKillTask(this, new AppKillTask.OnFinishedListener() {
            @Override
            public final void onFinished() {
                showTemperature();
                statusText.setText(getString(R.string.cool_done));
            }
        });
        coolTask.execute();

        // This stores the current time under CoolTime before the checks below run, so
        // isUpdateDue(this, 7) already sees this visit.
        ActionTracker.onActionDone(this, 7);

        // Each shortcut card is hidden when DeviceUtils.isUpdateDue returns false for its number.
        if (!DeviceUtils.isUpdateDue(this, 6)) {
            // The codes index AppPreferences' key table: 6 is BoostTime, 7 is CoolTime and 3 is
            // CleanTime.
            lrBoost.setVisibility(View.GONE);
        }
        if (!DeviceUtils.isUpdateDue(this, 7)) {
            lrCool.setVisibility(View.GONE);
        }
        if (!DeviceUtils.isUpdateDue(this, 3)) {
            lrClean.setVisibility(View.GONE);
        }

        AdHelper.loadNativeBannerAd(this, findViewById(R.id.native_banner_container), getResources().getString(R.string.fb_native_banner_id));
    }

    /**
     * The thermal zone usually reports millidegrees Celsius (45000 is 45 °C); 0 means it could not
     * be read. The value is shown in the unit the settings pick.
     */
    private void showTemperature() {
        float celsius = DeviceUtils.readCpuTemperature();
        // Readings above 1000 are treated as millidegrees and scaled down, so 45000 becomes 45.0.
        // A reading already in degrees, such as 45, is kept as it is.
        if (celsius > 1000) {
            celsius /= 1000;
        }
        // Zero or a negative value means there is no usable reading, so a placeholder is shown
        // instead of a number.
        if (celsius <= 0) {
            temperatureText.setText("--");
        } else if (AppPreferences.getInstance(this).isCelsius()) {
            temperatureText.setText(String.format("%.1f %s", celsius, getString(R.string.celsius)));
        } else {
            // Fahrenheit is 32 + C × 9 / 5, so 45.0 °C is shown as 113.0.
            temperatureText.setText(String.format("%.1f %s", 32 + celsius * 9 / 5, getString(R.string.fahrenheit)));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Every tap, back included, is logged before the switch runs. ITEM_ID is the view's
        // numeric resource id turned into text.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        switch (view.getId()) {
            case R.id.lr_back:
                finish();
                break;
            case R.id.rlBoost:
                intent = new Intent(this, BoostActivity.class);
                startActivity(intent);
                // Each shortcut finishes this screen after starting the next one, so this screen
                // is not left underneath it.
                finish();
                break;
            case R.id.rlClean:
                intent = new Intent(this, CleanActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rlCool:
                // This starts a new instance of this same screen, which runs the kill task again
                // and stamps feature 7 again.
                intent = new Intent(this, CoolActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled, and cancel(true) also interrupts its
        // worker thread if it is in the middle of work.
        if (coolTask != null && coolTask.getStatus() == AsyncTask.Status.RUNNING) {
            coolTask.cancel(true);
            coolTask = null;
        }
    }
}
