/*
 * Runs the fast-charging settings screen: one auto-run master switch plus Wi-Fi, Bluetooth,
 * auto-brightness and auto-sync switches, each mirroring a flag stored in AppPreferences. onCreate
 * inflates the views, seeds every switch from the stored flags and then calls refreshSwitches,
 * which hands off to setAutoEnabled to either enable and colour the four option rows or grey them
 * out. onClick flips the stored flag of the tapped row and updates its switch and description to
 * match. Turning auto-run off goes through a confirmation dialog, and every handled click is first
 * logged as a Firebase Analytics select-content event.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

public class ChargeSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Option switches that only display state; clicks arrive on their surrounding row layouts,
     * which onClick handles.
     */
    SwitchCompat wifiSwitch;
    SwitchCompat bluetoothSwitch;
    SwitchCompat autoBrightnessSwitch;
    SwitchCompat autoRunSwitch;
    /**
     * Status text next to the master switch, set to the enabled or auto-disable string by
     * setAutoEnabled and the dialog buttons.
     */
    public TextView enableStatus;
    private TextView bluetoothDescription;
    private TextView brightnessDescription;
    private TextView syncDescription;
    private TextView wifiDescription;
    SwitchCompat autoSyncSwitch;
    /**
     * Root container whose background drawable is picked to match the dark or light theme in
     * onCreate.
     */
    private LinearLayout rootLayout;
    /**
     * Obtained in onCreate and used by onClick and both dialog buttons, so no click may be handled
     * before onCreate has run.
     */
    FirebaseAnalytics analytics;

    /**
     * Only delegates to the default back handling; onOptionsItemSelected also routes the toolbar
     * home arrow here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Brings the UI in line with the stored flags. With auto-run on, it sets the four switches and
     * the Wi-Fi and Bluetooth texts, then setAutoEnabled(true) enables the rows and applies
     * colours. With auto-run off, setAutoEnabled(false) unchecks everything on screen but writes
     * no preference, so turning auto-run back on brings back the stored option values.
     */
    public final void refreshSwitches() {

        if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoRunEnabled()) {
            if (AppPreferences.getInstance(ChargeSettingActivity.this).isWifiOn()) {
                wifiDescription.setText(R.string.on_status);
                wifiSwitch.setChecked(true);
            } else {
                wifiDescription.setText(R.string.off_status);
                wifiSwitch.setChecked(false);
            }

            if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoSyncOn()) {
                autoSyncSwitch.setChecked(true);
            } else {
                autoSyncSwitch.setChecked(false);
            }

            if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoBrightnessOn()) {
                autoBrightnessSwitch.setChecked(true);
            } else {
                autoBrightnessSwitch.setChecked(false);
            }

            if (AppPreferences.getInstance(ChargeSettingActivity.this).isBluetoothOn()) {
                bluetoothDescription.setText(R.string.on_status);
                bluetoothSwitch.setChecked(true);
            } else {
                bluetoothDescription.setText(R.string.off_status);
                bluetoothSwitch.setChecked(false);
            }
            // Needed even though the switches are already set: only setAutoEnabled re-enables the
            // rows and sets the accent or grey description colours.
            setAutoEnabled(true);

        } else {
            setAutoEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);

        // setTheme has to come after super.onCreate but before setContentView, otherwise the views
        // are inflated with the manifest theme instead of the chosen one.
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_fast_charge);
        analytics = FirebaseAnalytics.getInstance(this);
        // Resolves the theme attribute myBgColor (following references because the last argument
        // is true), so typedValue.data holds a colour int that both system bars are painted with.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.fast_charging));
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar is not null
        // here; the up arrow then arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wifiSwitch = findViewById(R.id.swWifi);
        bluetoothSwitch = findViewById(R.id.swBluetooth);
        autoBrightnessSwitch = findViewById(R.id.swAutoBrightness);
        autoRunSwitch = findViewById(R.id.swAutoRun);
        autoSyncSwitch = findViewById(R.id.swAutoSync);
        wifiDescription = findViewById(R.id.tvWifiDes);
        bluetoothDescription = findViewById(R.id.tvBluetoothDes);
        brightnessDescription = findViewById(R.id.tvBrightnessDes);
        syncDescription = findViewById(R.id.tvSyncDes);
        enableStatus = findViewById(R.id.tvEnable);
        rootLayout = findViewById(R.id.lay);
        // Repeats the dark-theme check from setTheme, this time through the application context,
        // so the shadow background matches the theme that was applied.
        if (AppPreferences.getInstance(getApplicationContext()).isDarkTheme()) {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }
        // Listeners go on the row layouts, not the switches; setAutoEnabled toggles these same
        // rows, and a disabled row does not deliver clicks.
        findViewById(R.id.lrWifi).setOnClickListener(this);
        findViewById(R.id.lrBluetooth).setOnClickListener(this);
        findViewById(R.id.lrAutoBrightness).setOnClickListener(this);
        findViewById(R.id.lrAutoRun).setOnClickListener(this);
        findViewById(R.id.lrAutoSync).setOnClickListener(this);

        // These initial values can be overwritten by refreshSwitches just below; with auto-run
        // off, the four option switches end up unchecked no matter what is stored.
        wifiSwitch.setChecked(AppPreferences.getInstance(ChargeSettingActivity.this).isWifiOn());
        bluetoothSwitch.setChecked(AppPreferences.getInstance(ChargeSettingActivity.this).isBluetoothOn());
        // Read straight from the stored preferences, defaulting to on
        autoBrightnessSwitch.setChecked(AppPreferences.getInstance(ChargeSettingActivity.this).preferences.getBoolean("AutoBrightness", true));
        autoRunSwitch.setChecked(AppPreferences.getInstance(ChargeSettingActivity.this).isAutoRunEnabled());
        autoSyncSwitch.setChecked(AppPreferences.getInstance(ChargeSettingActivity.this).isAutoSyncOn());

        // Has to run after every view lookup above, because refreshSwitches and setAutoEnabled use
        // all the description and switch fields.
        refreshSwitches();

        // Loads a native banner ad into its container once the layout is ready, using the
        // placement id from string resources.
        AdHelper.loadNativeBannerAd(this, findViewById(R.id.native_banner_container),getResources().getString(R.string.fb_native_banner_id));
    }

    @Override
    public void onClick(View view) {
        // Logs every click before it is dispatched; ITEM_ID is the numeric view id as a string, so
        // events are told apart by resource id rather than by a readable name.
        Bundle selectedCont = new Bundle();
        selectedCont.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
        selectedCont.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectedCont);
        // Each case reads the current stored flag and writes its negation, so a single tap always
        // flips the saved value and updates the matching switch to the new state.
        switch (view.getId()) {
            // Auto-brightness changes only the description colour; unlike Wi-Fi and Bluetooth, its
            // text is never switched between the on and off strings.
            case R.id.lrAutoBrightness:
                if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoBrightnessOn()) {
                    brightnessDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
                    autoBrightnessSwitch.setChecked(false);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setAutoBrightness(false);
                } else {
                    brightnessDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
                    autoBrightnessSwitch.setChecked(true);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setAutoBrightness(true);
                }
                return;
            // Turning auto-run off asks for confirmation, while turning it on is applied straight
            // away in the else branch.
            case R.id.lrAutoRun:
                if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoRunEnabled()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ChargeSettingActivity.this);
                    dialog.setTitle(getString(R.string.disable_fast_charging));
                    dialog.setMessage(getString(R.string.disable_fast_charging_des));
                    // Confirming greys out and unchecks the option rows through
                    // setAutoEnabled(false) and stores auto-run as off; the stored option flags
                    // stay as they were.
                    dialog.setPositiveButton(getString(R.string.auto_disable), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            enableStatus.setText(R.string.auto_disable);
                            setAutoEnabled(false);
                            autoRunSwitch.setChecked(false);
                            AppPreferences.getInstance(ChargeSettingActivity.this).setAutoRun(false);
                            Bundle selectedCont = new Bundle();
                            selectedCont.putString(FirebaseAnalytics.Param.ITEM_ID, "disable fast charge");
                            selectedCont.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectedCont);
                        }
                    });
                    // Declining leaves auto-run on: the flag is written as true before
                    // refreshSwitches, which reads it, so the screen is redrawn in the enabled
                    // state.
                    dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            enableStatus.setText(R.string.enabled);
                            autoRunSwitch.setChecked(true);
                            AppPreferences.getInstance(ChargeSettingActivity.this).setAutoRun(true);
                            refreshSwitches();
                            Bundle selectedCont = new Bundle();
                            selectedCont.putString(FirebaseAnalytics.Param.ITEM_ID, "Enable fast charge");
                            selectedCont.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectedCont);

                        }
                    });
                    // With cancel disabled, back or an outside tap cannot dismiss the dialog, so
                    // one of the two buttons always runs and writes the auto-run flag.
                    dialog.setCancelable(false);
                    dialog.create().show();
                } else {
                    // The order matters here: setAutoRun(true) must run before refreshSwitches,
                    // which reads isAutoRunEnabled; called the other way round, it would take the
                    // disabled branch and grey the rows out again.
                    enableStatus.setText(R.string.enabled);
                    autoRunSwitch.setChecked(true);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setAutoRun(true);
                    refreshSwitches();
                }
                return;
            case R.id.lrAutoSync:
                if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoSyncOn()) {
                    syncDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
                    autoSyncSwitch.setChecked(false);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setAutoSync(false);
                } else {
                    syncDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
                    autoSyncSwitch.setChecked(true);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setAutoSync(true);
                }
                return;
            // Wi-Fi and Bluetooth update their text, colour, switch and stored flag together; the
            // Wi-Fi case below does the same steps in a slightly different order with the same
            // result.
            case R.id.lrBluetooth:
                if (AppPreferences.getInstance(ChargeSettingActivity.this).isBluetoothOn()) {
                    bluetoothDescription.setText(R.string.off_status);
                    bluetoothSwitch.setChecked(false);
                    bluetoothDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
                    AppPreferences.getInstance(ChargeSettingActivity.this).setBluetooth(false);
                } else {
                    bluetoothDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
                    bluetoothDescription.setText(R.string.on_status);
                    bluetoothSwitch.setChecked(true);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setBluetooth(true);
                }
                return;
            case R.id.lrWifi:
                if (AppPreferences.getInstance(ChargeSettingActivity.this).isWifiOn()) {
                    wifiDescription.setText(R.string.off_status);
                    wifiDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
                    wifiSwitch.setChecked(false);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setWifi(false);
                } else {
                    wifiDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
                    wifiDescription.setText(R.string.on_status);
                    AppPreferences.getInstance(ChargeSettingActivity.this).setWifi(true);
                    wifiSwitch.setChecked(true);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The home arrow calls onBackPressed, but the method still falls through to super and returns
     * its result rather than returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sets the rows' enabled state and look from the master state. With enable true, the four rows
     * become clickable and the Wi-Fi and Bluetooth switches and texts plus all four colours follow
     * their stored flags; the brightness and sync switches are left to the caller. With false,
     * every option is shown off and grey, but nothing is saved.
     */
    public final void setAutoEnabled(boolean enable) {
        if (enable) {
            enableStatus.setText(getString(R.string.enabled));
            // Passing enable keeps the master switch in step with the rows; the false branch does
            // the same.
            autoRunSwitch.setChecked(enable);
            findViewById(R.id.lrWifi).setEnabled(true);
            findViewById(R.id.lrBluetooth).setEnabled(true);
            findViewById(R.id.lrAutoBrightness).setEnabled(true);
            findViewById(R.id.lrAutoSync).setEnabled(true);
            // Each description is coloured with the accent colour when its flag is on and with
            // grey_500 when it is off, the same pair of colours onClick uses.
            if (AppPreferences.getInstance(ChargeSettingActivity.this).isWifiOn()) {
                wifiSwitch.setChecked(true);
                wifiDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
                wifiDescription.setText(getString(R.string.on_status));
            } else {
                wifiSwitch.setChecked(false);
                wifiDescription.setText(getString(R.string.off_status));
                wifiDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            }
            if (AppPreferences.getInstance(ChargeSettingActivity.this).isBluetoothOn()) {
                bluetoothSwitch.setChecked(true);
                bluetoothDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
                bluetoothDescription.setText(getString(R.string.on_status));
            } else {
                bluetoothSwitch.setChecked(false);
                bluetoothDescription.setText(getString(R.string.off_status));
                bluetoothDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            }
            if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoBrightnessOn()) {
                brightnessDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
            } else {
                brightnessDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            }
            if (AppPreferences.getInstance(ChargeSettingActivity.this).isAutoSyncOn()) {
                syncDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.colorAccent));
            } else {
                syncDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            }
        } else {
            enableStatus.setText(getString(R.string.auto_disable));
            autoRunSwitch.setChecked(enable);
            // The auto-run row is never disabled, so the master switch stays tappable and can turn
            // the options back on.
            findViewById(R.id.lrWifi).setEnabled(false);
            findViewById(R.id.lrBluetooth).setEnabled(false);
            findViewById(R.id.lrAutoBrightness).setEnabled(false);
            findViewById(R.id.lrAutoSync).setEnabled(false);
            wifiDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            bluetoothDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            brightnessDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));
            syncDescription.setTextColor(ContextCompat.getColor(ChargeSettingActivity.this, R.color.grey_500));

            // Only the switches are unchecked; the stored option flags are untouched, which is why
            // refreshSwitches can restore them later.
            wifiSwitch.setChecked(false);
            bluetoothSwitch.setChecked(false);
            autoBrightnessSwitch.setChecked(false);
            autoSyncSwitch.setChecked(false);

            bluetoothDescription.setText(R.string.off_status);
            wifiDescription.setText(R.string.off_status);
        }
    }
}
