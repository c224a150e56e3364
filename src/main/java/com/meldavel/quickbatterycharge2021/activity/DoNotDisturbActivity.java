/*
 * Shows and edits a do-not-disturb schedule: an on/off toggle plus start and stop times, all read
 * from and written to AppPreferences. onCreate applies locale and theme, inflates the layout,
 * restores the stored times and enabled state, then registers the activity as click listener for
 * the three rows. onClick logs an analytics event for every tap, then either flips the stored
 * enabled flag and restyles the screen through applyEnabledState, or opens a 24-hour
 * TimePickerDialog whose callback saves the picked time and updates the matching label. Each time
 * is kept as a single int, hour * 100 + minute.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

public class DoNotDisturbActivity extends AppCompatActivity implements View.OnClickListener {
    SwitchCompat dndSwitch;
    private LinearLayout startRow;
    private LinearLayout stopRow;
    private LinearLayout shadowLayout;
    private TextView startLabel;
    public TextView startTimeText;
    private TextView stopLabel;
    public TextView stopTimeText;
    private FirebaseAnalytics analytics;
    private TextView enableText;

    /**
     * Syncs the switch and greys out or re-enables the two time rows; it neither persists the flag
     * nor changes enableText's wording, so callers set the text and preference themselves. The two
     * row labels stay grey in both states.
     */
    private void applyEnabledState(boolean enabled) {
        if (enabled) {
            enableText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            dndSwitch.setChecked(enabled);
            startRow.setEnabled(true);
            stopRow.setEnabled(true);
            startTimeText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            stopTimeText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            enableText.setTextColor(ContextCompat.getColor(this, R.color.grey_500));
            dndSwitch.setChecked(enabled);
            startRow.setEnabled(false);
            stopRow.setEnabled(false);
            startTimeText.setTextColor(ContextCompat.getColor(this, R.color.grey_500));
            stopTimeText.setTextColor(ContextCompat.getColor(this, R.color.grey_500));
        }
        startLabel.setTextColor(ContextCompat.getColor(this, R.color.grey_500));
        stopLabel.setTextColor(ContextCompat.getColor(this, R.color.grey_500));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every click, including ids that fall to the default case, is logged as select_content
        // with the numeric view id as a string.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", String.valueOf(view.getId()));
        bundle.putString("item_name", getResources().getString(R.string.app_name));
        analytics.logEvent("select_content", bundle);
        switch (view.getId()) {
            case R.id.rlDND:
                // The toggle reads the stored flag, not the switch's checked state, so the
                // preference is the single source of truth; the screen is restyled first and the
                // new value saved afterwards.
                if (AppPreferences.getInstance(this).isDndEnabled()) {
                    applyEnabledState(false);
                    enableText.setText(getString(R.string.auto_disable));
                    AppPreferences.getInstance(this).setDndEnabled(false);
                    return;
                }
                enableText.setText(getString(R.string.enabled));
                applyEnabledState(true);
                AppPreferences.getInstance(this).setDndEnabled(true);
                return;
            case R.id.rl_DND_start:
                // times are stored as hour * 100 + minute
                int startTime = AppPreferences.getInstance(this).getDndStart();
                // Stored value is split back into picker fields, e.g. 2230 gives 2230 / 100 = 22
                // hours and 2230 % 100 = 30 minutes.
                TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        AppPreferences instance = AppPreferences.getInstance(DoNotDisturbActivity.this);
                        // Writes through the preferences object's editor field under the key
                        // DndStart rather than a setter; commit() saves synchronously before the
                        // label is updated.
                        instance.editor.putInt("DndStart", (hourOfDay * 100) + minute);
                        instance.editor.commit();
                        // Zero-pads both parts, so hour 7 and minute 5 display as 07:05.
                        String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                        startTimeText.setText(time);
                    }
                }, startTime / 100, startTime % 100, true);
                dialog.setTitle(getString(R.string.start_at));
                dialog.show();
                return;
            case R.id.rl_DND_stop:
                int stopTime = AppPreferences.getInstance(this).getDndStop();
                TimePickerDialog dialog2 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        AppPreferences instance = AppPreferences.getInstance(DoNotDisturbActivity.this);
                        // Same packing as the start time but under the key DndStop; e.g. 6:45 is
                        // stored as 645.
                        instance.editor.putInt("DndStop", (hourOfDay * 100) + minute);
                        instance.editor.commit();
                        String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                        stopTimeText.setText(time);
                    }
                }, stopTime / 100, stopTime % 100, true);
                dialog2.setTitle(getString(R.string.stop_at));
                dialog2.show();
                return;
            default:
                // Other clicked views only produce the analytics event above.
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Drawable background;
        super.onCreate(savedInstanceState);
        // Locale and theme are set before setContentView so the inflated views pick up both.
        DeviceUtils.initLocale(this);
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_do_not_disturb);
        analytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        // Reads the theme's myBgColor attribute; with reference resolution on, typedValue.data
        // holds the colour used for both system bars.
        getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_do_not_disturb));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dndSwitch = findViewById(R.id.swDND);
        startRow = findViewById(R.id.rl_DND_start);
        stopRow = findViewById(R.id.rl_DND_stop);
        startLabel = findViewById(R.id.tv_DND_start);
        startTimeText = findViewById(R.id.tv_DND_start_time);
        stopLabel = findViewById(R.id.tv_DND_stop);
        stopTimeText = findViewById(R.id.tv_DND_stop_time);
        enableText = findViewById(R.id.tvEnable);
        shadowLayout = findViewById(R.id.lr4);
        // Chooses the dark or light shadow drawable to match the theme selected a few lines above.
        if (AppPreferences.getInstance(getApplicationContext()).isDarkTheme()) {
            background = getResources().getDrawable(R.drawable.shadow_background_dark);
        } else {
            background = getResources().getDrawable(R.drawable.shadow_background);
        }
        shadowLayout.setBackground(background);
        startRow.setOnClickListener(this);
        stopRow.setOnClickListener(this);
        findViewById(R.id.rlDND).setOnClickListener(this);
        int startTime = AppPreferences.getInstance(this).getDndStart();
        // Formats the packed start time the same way as the picker callback, e.g. stored 930 shows
        // as 09:30.
        startTimeText.setText(String.format("%02d", startTime / 100) + ":" + String.format("%02d", startTime % 100));
        int stopTime = AppPreferences.getInstance(this).getDndStop();
        stopTimeText.setText(String.format("%02d", stopTime / 100) + ":" + String.format("%02d", stopTime % 100));
        // Called before the text is set because applyEnabledState only handles colours, enablement
        // and the switch, not the wording.
        applyEnabledState(AppPreferences.getInstance(this).isDndEnabled());
        enableText.setText(getString(AppPreferences.getInstance(this).isDndEnabled() ? R.string.enabled : R.string.auto_disable));
        // Fills the native_container view with a native ad using the id from resources.
        AdHelper.loadNativeAd(this, findViewById(R.id.native_container), getResources().getString(R.string.fb_native_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press; the result still comes from the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
