/*
 * Runs the home screen of a battery app. It shows battery level, temperature, voltage, estimated
 * capacity, charge stage and time left from BatteryInfo broadcasts, next to a row of quick-setting
 * icons that show and switch device settings. onCreateView binds the views, starts BatteryService,
 * registers the battery receiver and starts a pulsing animation behind the power-issue view.
 * onResume asks for fresh battery data, runs the level-count and power-issue tasks, registers the
 * settings receivers and observers, and paints every icon once. Clicks log an analytics event,
 * then flip a setting, open a system settings screen or start another activity.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.activity.BoostActivity;
import com.meldavel.quickbatterycharge2021.activity.CleanActivity;
import com.meldavel.quickbatterycharge2021.activity.CoolActivity;
import com.meldavel.quickbatterycharge2021.activity.DoOptimizeActivity;
import com.meldavel.quickbatterycharge2021.activity.PermissionActivity;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.model.BatteryInfo;
import com.meldavel.quickbatterycharge2021.service.BatteryService;
import com.meldavel.quickbatterycharge2021.task.BatteryLevelTask;
import com.meldavel.quickbatterycharge2021.task.PowerIssueCheckTask;
import com.meldavel.quickbatterycharge2021.task.PowerIssueFixTask;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.ChargeTimeCalculator;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.view.WaveDrawable;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * The fragment is its own OnClickListener. One onClick switch, keyed by view id, serves every
 * button, icon and feature tile registered in onCreateView.
 */
public final class HomeFragment extends Fragment implements View.OnClickListener {
    private ImageView usbIcon;
    private LocationManager locationManager;
    private LinearLayout boostLayout;
    private LinearLayout tvcLayout;
    private LinearLayout shortcutLayout;
    private LinearLayout newsTitleLayout;
    private LinearLayout cleanLayout;
    private LinearLayout coolLayout;
    private LinearLayout powerIssueLayout;
    private LinearLayout timeLeftLayout;
    /**
     * Handles to the three background tasks, kept so cancelTasks can stop them. onResume builds a
     * new level task and a new check task each time, and the check task's callback builds the fix
     * task.
     */
    private BatteryLevelTask chargeLevelTask;
    private PowerIssueCheckTask powerIssueCheckTask;
    private PowerIssueFixTask powerIssueFixTask;
    /**
     * Drawable behind the power-issue view. Its scale and alpha animators are built and started
     * once, in onCreateView.
     */
    private WaveDrawable waveDrawable;
    private ProgressBar fullProgress;
    private ProgressBar quickProgress;
    private ProgressBar trickleProgress;
    private CircularProgressBar temperatureProgress;
    private CircularProgressBar capacityProgress;
    private CircularProgressBar voltageProgress;
    private LinearLayout chargingTipLayout;
    /**
     * One Shimmer per charge stage. The battery receiver starts the one for the current stage and
     * cancels the others that branch lists.
     */
    private Shimmer shimmerQuick;
    private Shimmer shimmerFull;
    private Shimmer shimmerTrickle;
    private FirebaseAnalytics analytics;
    private TextView capacityText;
    private TextView capacityUnitText;
    private ShimmerTextView fastText;
    private ShimmerTextView fullText;
    private TextView fullChargeText;
    private TextView hourText;
    private TextView minText;
    private TextView percentText;
    private TextView powerIssueText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private ShimmerTextView trickleText;
    private TextView voltageText;
    private TextView voltUnitText;
    /**
     * Four segment bars. Green marks stages reached and gray marks the rest: two green below 90%
     * while charging, four green at 90% and above, none when unplugged.
     */
    private View barOne;
    private View barTwo;
    private View barThree;
    private View barFour;
    private View powerIssueView;
    private WaveLoadingView waveLoadingView;
    /**
     * System services looked up in onCreateView. bluetoothAdapter is null on a device without
     * Bluetooth, and both places that use it check for that.
     */
    private WifiManager wifiManager;
    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private ImageView airplaneIcon;
    private ImageView bluetoothIcon;
    private ImageView brightnessIcon;
    private ImageView gpsIcon;
    private ImageView mobileDataIcon;
    private Button optimizeButton;
    private ImageView rotateIcon;
    private ImageView screenTimeIcon;
    private ImageView soundIcon;
    private ImageView syncIcon;
    private ImageView wifiIcon;
    private LinearLayout fullLayout;
    private ImageView fullIcon;
    private LinearLayout quickLayout;
    private ImageView quickIcon;
    private LinearLayout trickleLayout;
    private ImageView trickleIcon;

    /**
     * Converts millivolts to volts, rounded up to two decimals. For example, 4215 gives 4.215,
     * times 100 is 421.5, ceil gives 422, and dividing by 100 gives 4.22. A result above 1000 is
     * divided by 1000 again, so 4215000 gives 4215.0 and then 4.215.
     */
    private static double millivoltsToVolts(int voltage) {
        double temp = Math.ceil(((float) voltage / 1000f) * 100) / 100;
        if (temp > 1000) {
            temp = temp / 1000;
        }
        return temp;
    }

    /**
     * Maps the current screen-off timeout, in milliseconds, to an index from 0 to 6. The index
     * picks the icon in onResume and is the starting point of the cycle in onClick.
     */
    private int getScreenTimeoutIndex() {
        int current;
        try {
            current = Settings.System.getInt(getActivity().getContentResolver(),
                    "screen_off_timeout");
        } catch (Settings.SettingNotFoundException e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A missing setting is treated as 15 seconds, so it maps to index 0.
            current = 1000 * 15;
        }
        // Each index pairs with one timeout: 0 is 15 s, 1 is 30 s, 2 is 1 min, 3 is 2 min, 4 is 5
        // min, 5 is 10 min and 6 is 30 min. For example, 120000 ms matches 1000 * 60 * 2 and
        // returns 3.
        switch (current) {
            case 1000 * 15:
                return 0;
            case 1000 * 30:
                return 1;
            case 1000 * 60:
                return 2;
            case 1000 * 60 * 2:
                return 3;
            case 1000 * 60 * 5:
                return 4;
            case 1000 * 60 * 10:
                return 5;
            case 1000 * 60 * 30:
                return 6;
            // A timeout outside the list, such as 45 seconds, also returns 0. The icon then shows
            // 15 s, and the next click sets 30 s.
            default:
                return 0;
        }
    }

    /**
     * Reads ACCELEROMETER_ROTATION with a default of 0, so a missing value counts as rotation off.
     */
    private static boolean isAutoRotateEnabled(Context context) {
        int isAutoRotateOn = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        return (isAutoRotateOn != 0);
    }

    /**
     * Looks only at the active network. Wifi gives wifiType and mobile gives mobileType. No active
     * network, or any other network type, gives noneType.
     */
    private int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return wifiType;
            }
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return mobileType;
            }
        }
        return noneType;
    }

    /**
     * Codes returned by getNetworkType and compared in updateMobileDataIcon. Only their being
     * different matters.
     */
    private int mobileType = 2;
    private int noneType = 0;
    private int wifiType = 1;

    /**
     * Steps the ringer through a cycle: normal to vibrate, vibrate to silent, silent to normal.
     * Any exception, such as being denied notification-policy access, is printed and the mode
     * stays as it was.
     */
    private void toggleRingerMode() {
        try {
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device's rated battery capacity through reflection on the platform's PowerProfile
     * class. If either step fails, the value stays at the chart library's DOUBLE_EPSILON, so
     * callers get a near-zero capacity instead of an exception.
     */
    private double getBatteryCapacity() {
        Object mPowerProfile = null;
        double batteryCapacity = Utils.DOUBLE_EPSILON;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            // If the class or its Context constructor can't be reached, mPowerProfile stays null.
            // The invoke below then throws, and its own catch keeps the fallback value.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getAveragePower("battery.capacity") returns a boxed Double, which is cast to double
            // here. The battery receiver scales this value by the current level.
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /**
     * Returns true when the airplane-mode setting is non-zero. A missing value reads as 0 (off),
     * and any exception also gives false.
     */
    private static boolean isAirplaneModeOn(Context context) {
        try {
            boolean isAirplaneModeOn = Settings.System.getInt(
                    context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            return isAirplaneModeOn;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the on/off look shared by the toggle icons. On is a white tint on green. Off is a cyan
     * background with a white tint in dark theme and colorPrimary otherwise. Other update methods
     * and branches below repeat this pattern.
     */
    private void updateWifiIcon() {
        if (wifiManager.isWifiEnabled()) {
            wifiIcon.setColorFilter(getResources().getColor(R.color.white));
            wifiIcon.setBackgroundResource(R.drawable.shape_process_green);
        } else {
            wifiIcon.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                wifiIcon.setColorFilter(getResources().getColor(R.color.white));
            } else
                wifiIcon
                        .setColorFilter(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Only the image changes between automatic and manual brightness; the background is green in
     * both cases. If the setting is missing, the exception is printed and the icon keeps its
     * previous look.
     */
    private void updateBrightnessIcon() {
        try {
            if (Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                brightnessIcon.setImageResource(R.drawable.ic_brightness_mode_auto);
                brightnessIcon.setBackgroundResource(R.drawable.shape_process_green);
            } else {
                brightnessIcon.setImageResource(R.drawable.ic_brightness_mode__no_auto);
                brightnessIcon.setBackgroundResource(R.drawable.shape_process_green);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled. Any exception
     * from the location manager leaves the icon unchanged.
     */
    private void updateLocationIcon() {
        try {
            boolean gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                gpsIcon.setColorFilter(getResources().getColor(R.color.white));
                gpsIcon.setBackgroundResource(R.drawable.shape_process_green);
            } else {
                gpsIcon.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                    gpsIcon.setColorFilter(getResources().getColor(R.color.white));
                } else
                    gpsIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null adapter, meaning the device has no Bluetooth, is shown the same way as Bluetooth
     * switched off.
     */
    private void updateBluetoothIcon() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothIcon.setColorFilter(getResources().getColor(R.color.white));
            bluetoothIcon.setBackgroundResource(R.drawable.shape_process_green);
        } else {
            bluetoothIcon.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                bluetoothIcon.setColorFilter(getResources().getColor(R.color.white));
            } else
                bluetoothIcon
                        .setColorFilter(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Each ringer mode gets its own image on the same green background. Any other mode value
     * leaves the icon as it was.
     */
    private void updateSoundIcon() {
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            soundIcon.setImageResource(R.drawable.ic_volume_off);
            soundIcon.setBackgroundResource(R.drawable.shape_process_green);
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            soundIcon.setImageResource(R.drawable.ic_vibration);
            soundIcon.setBackgroundResource(R.drawable.shape_process_green);
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            soundIcon.setImageResource(R.drawable.ic_volume_on);
            soundIcon.setBackgroundResource(R.drawable.shape_process_green);
        }
    }

    /**
     * Follows the active network, not a mobile-data switch. Mobile shows on, no network shows off,
     * and any exception also falls back to the off look.
     */
    private void updateMobileDataIcon() {
        try {
            int networkType = getNetworkType(getActivity());
            if (networkType == wifiType) {
                // the icon is left unchanged while on wifi
            } else if (networkType == mobileType) {
                mobileDataIcon.setColorFilter(getResources().getColor(R.color.white));
                mobileDataIcon.setBackgroundResource(R.drawable.shape_process_green);
            } else if (networkType == noneType) {
                mobileDataIcon.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                    mobileDataIcon.setColorFilter(getResources().getColor(R.color.white));
                } else
                    mobileDataIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception e) {
            mobileDataIcon.setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                mobileDataIcon.setColorFilter(getResources().getColor(R.color.white));
            } else
                mobileDataIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            e.printStackTrace();
        }
    }

    /**
     * One receiver for the six system broadcasts registered in onResume. It compares the action
     * and refreshes only the matching icons. onResume also calls it directly with a bare
     * airplane-mode intent to paint that icon once.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wifi state changes and connectivity changes both refresh the wifi and mobile data
            // icons, because switching wifi changes which network is active.
            if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")
                    || intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                updateWifiIcon();
                updateMobileDataIcon();
            }
            // ACTION_STATE_CHANGED is the same action string onResume registers literally. That is
            // how the Bluetooth filter and this check line up.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                updateBluetoothIcon();
            }
            if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
                updateSoundIcon();
            }
            if (intent.getAction()
                    .equals("android.location.PROVIDERS_CHANGED")) {
                updateLocationIcon();
            }
            // The airplane icon has no update method of its own. It is painted only here, with the
            // same on/off look as the other icons.
            if (intent.getAction()
                    .equals("android.intent.action.AIRPLANE_MODE")) {
                try {
                    if (isAirplaneModeOn(getActivity())) {
                        airplaneIcon
                                .setBackgroundResource(R.drawable.shape_process_green);
                        airplaneIcon.setColorFilter(getResources().getColor(R.color.white));
                    } else {
                        airplaneIcon
                                .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                            airplaneIcon.setColorFilter(getResources().getColor(R.color.white));
                        } else
                            airplaneIcon
                                    .setColorFilter(getResources().getColor(R.color.colorPrimary));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Observes SCREEN_BRIGHTNESS_MODE from onResume to onPause. The icon follows changes made by
     * the brightness click and changes made anywhere else on the device.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateBrightnessIcon();
        }
    };

    /**
     * Stays false until BatteryLevelTask calls onFinished. Until then the battery receiver leaves
     * the percent text and the wave to that task. Once set, it stays true for this fragment
     * instance, because onResume does not reset it.
     */
    private boolean levelCountDone = false;

    /**
     * Handles ACTION_MAX_BATTERY_CHANGED_SEND broadcasts that carry a BatteryInfo. Each one
     * refreshes temperature, voltage, capacity, the charge-stage display, time left, the
     * full-charge text and, after the level task is done, the percent text and wave. Registered in
     * onCreateView and removed in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equals("ACTION_MAX_BATTERY_CHANGED_SEND")) {
                    // If the extra is missing, batteryInfo is null. The NullPointerException on
                    // the next line falls to the outer catch, and the whole update is skipped.
                    BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                    // A full battery counts as charging, so a full phone left on the charger shows
                    // the charging display and a charge-time estimate.
                    boolean isCharging = (batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING)
                            || (batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL);
                    // The blink animation restarts on every broadcast. Only the not-charging
                    // branch clears it and hides the icon.
                    Animation animation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.blink_charge);
                    usbIcon.startAnimation(animation);
                    // update temperature
                    String temperatureString;
                    float temperatureValue;
                    // The raw temperature is in tenths of a degree Celsius. For Fahrenheit, 305
                    // becomes 30.5 °C, then 32 + 30.5 × 9 / 5 = 86.9, rounded up to two decimals.
                    if (!AppPreferences.getInstance(getActivity()).isCelsius()) {
                        temperatureString = String
                                .valueOf(Math.ceil(((32 + ((float) batteryInfo.temperature / 10) * 9 / 5)) * 100f) / 100d);
                        temperatureUnitText.setText(getString(R.string.fahrenheit));
                        temperatureValue = 32 + batteryInfo.temperature * 1.8f;
                        temperatureValue /= 212;
                    } else {
                        // For Celsius, 305 gives the text "30.5", and the dial also gets 30.5.
                        temperatureString = Double.toString(
                                Math.ceil(((float) batteryInfo.temperature / 10) * 100f) / 100d);
                        temperatureUnitText.setText(getString(R.string.celsius));
                        temperatureValue = (float) batteryInfo.temperature;
                        temperatureValue /= 10;
                    }

                    temperatureText.setText(temperatureString);
                    // Each of the three dials animates over one second from its current value to
                    // the new one.
                    temperatureProgress.setProgressWithAnimation(temperatureValue, 1000L);

                    // update voltage
                    voltageText.setText(millivoltsToVolts(batteryInfo.voltage) + "");
                    voltUnitText.setText("V");
                    float voltageValue = (float) millivoltsToVolts(batteryInfo.voltage);
                    voltageProgress.setProgressWithAnimation(voltageValue, 1000L);

                    // update capacity
                    final double activeBatteryCapacity = (batteryInfo.level
                            * getBatteryCapacity()) / 100d;
                    capacityText.setText(String.valueOf(activeBatteryCapacity));
                    capacityUnitText.setText("mhA");
                    capacityProgress.setProgressWithAnimation((float) activeBatteryCapacity, 1000L);
                    // While charging, the level picks one of three stages. Level 30 or below is
                    // the quick stage, 31 to 89 is the full stage, and 90 or above is the trickle
                    // stage. For example, 45 lands in the middle branch.
                    if (isCharging) {
                        usbIcon.setVisibility(View.VISIBLE);
                        // Quick stage: only its progress bar shows and only its tile is green. The
                        // other two stage icons take the theme's off tint. The first two bars turn
                        // green.
                        if (batteryInfo.level <= 30) {
                            quickProgress.setVisibility(View.VISIBLE);
                            fullProgress.setVisibility(View.GONE);
                            trickleProgress.setVisibility(View.GONE);
                            quickLayout
                                    .setBackgroundResource(R.drawable.shape_process_green);
                            fullLayout
                                    .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                            trickleLayout
                                    .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                            quickIcon.setColorFilter(getResources().getColor(R.color.white));
                            if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                                fullIcon.setColorFilter(getResources().getColor(R.color.white));
                                trickleIcon.setColorFilter(getResources().getColor(R.color.white));
                            } else {
                                fullIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                                trickleIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                            }
                            shimmerQuick.start(fastText);
                            barOne.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barTwo.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barThree.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGray)));
                            barFour.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGray)));

                        } else if (30 < batteryInfo.level && batteryInfo.level < 90) {
                            // Full stage: the quick and full tiles are green, only the full
                            // progress bar shows, and the full shimmer starts while the quick one
                            // stops. The bars stay two green and two gray.
                            shimmerFull.start(fullText);
                            shimmerQuick.cancel();
                            quickProgress.setVisibility(View.GONE);
                            fullProgress.setVisibility(View.VISIBLE);
                            trickleProgress.setVisibility(View.GONE);
                            quickLayout
                                    .setBackgroundResource(R.drawable.shape_process_green);
                            fullLayout
                                    .setBackgroundResource(R.drawable.shape_process_green);
                            trickleLayout
                                    .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                            barOne.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barTwo.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barThree.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGray)));
                            barFour.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGray)));
                            quickIcon.setColorFilter(getResources().getColor(R.color.white));
                            fullIcon.setColorFilter(getResources().getColor(R.color.white));
                            if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                                trickleIcon.setColorFilter(getResources().getColor(R.color.white));
                            } else
                                trickleIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));

                        } else {
                            // Trickle stage, including a full battery on the charger: all four
                            // bars, all three tiles and all three icons turn green or white, and
                            // only the trickle shimmer runs.
                            barOne.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barTwo.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barThree.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            barFour.setBackgroundColor(Color
                                    .parseColor(getString(R.string.stringGreen)));
                            shimmerQuick.cancel();
                            shimmerFull.cancel();
                            shimmerTrickle.start(trickleText);
                            quickProgress.setVisibility(View.GONE);
                            fullProgress.setVisibility(View.GONE);
                            trickleProgress.setVisibility(View.VISIBLE);
                            quickLayout
                                    .setBackgroundResource(R.drawable.shape_process_green);
                            fullLayout
                                    .setBackgroundResource(R.drawable.shape_process_green);
                            trickleLayout
                                    .setBackgroundResource(R.drawable.shape_process_green);
                            quickIcon.setColorFilter(getResources().getColor(R.color.white));
                            fullIcon.setColorFilter(getResources().getColor(R.color.white));
                            trickleIcon.setColorFilter(getResources().getColor(R.color.white));
                        }
                    } else {
                        // Unplugged: all shimmers stop, all bars turn gray, all progress bars hide
                        // and all tiles go cyan. The USB icon's blink is cleared before the icon
                        // is hidden.
                        shimmerQuick.cancel();
                        shimmerTrickle.cancel();
                        shimmerFull.cancel();
                        barOne.setBackgroundColor(Color
                                .parseColor(getString(R.string.stringGray)));
                        barTwo.setBackgroundColor(Color
                                .parseColor(getString(R.string.stringGray)));
                        barThree.setBackgroundColor(Color
                                .parseColor(getString(R.string.stringGray)));
                        barFour.setBackgroundColor(Color
                                .parseColor(getString(R.string.stringGray)));
                        quickProgress.setVisibility(View.GONE);
                        fullProgress.setVisibility(View.GONE);
                        trickleProgress.setVisibility(View.GONE);
                        quickLayout
                                .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                        fullLayout
                                .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                        trickleLayout
                                .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                        usbIcon.clearAnimation();
                        usbIcon.setVisibility(View.GONE);
                        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                            quickIcon.setColorFilter(getResources().getColor(R.color.white));
                            fullIcon.setColorFilter(getResources().getColor(R.color.white));
                            trickleIcon.setColorFilter(getResources().getColor(R.color.white));
                        } else {
                            quickIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                            fullIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                            trickleIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                        }
                    }

                    // Time left comes from ChargeTimeCalculator. While charging it is the time to
                    // full; otherwise it is the time the remaining level lasts.
                    int totalMinutes;
                    if (isCharging) {
                        // The plug type is read from this broadcast's own extras, not from the
                        // parcelled BatteryInfo. If it is absent, the value is -1, which goes to
                        // the AC estimate like any source other than USB.
                        batteryInfo.plugged = intent
                                .getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        if (batteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                            ChargeTimeCalculator.getInstance(context);
                            totalMinutes = ChargeTimeCalculator.getUsbChargeTime(context, batteryInfo.level);
                        } else {
                            ChargeTimeCalculator.getInstance(context);
                            totalMinutes = ChargeTimeCalculator.getAcChargeTime(context, batteryInfo.level);
                        }
                        // Splits the minutes for display. For example, 135 minutes gives hours 2
                        // and minutes 15.
                        batteryInfo.hours = totalMinutes / 60;
                        batteryInfo.minutes = totalMinutes % 60;
                    } else {
                        ChargeTimeCalculator.getInstance(context);
                        // Used whenever the status is neither charging nor full, including
                        // discharging and unknown.
                        totalMinutes = ChargeTimeCalculator.getRemainingTime(context, batteryInfo.level);
                        batteryInfo.hours = totalMinutes / 60;
                        batteryInfo.minutes = totalMinutes % 60;
                    }


                    // Full Charge
                    if (DeviceUtils.isBatteryFull(getActivity())) {
                        // The full state here comes from DeviceUtils, not from batteryInfo.status
                        // above. While full, the full-charge text replaces the time-left layout.
                        fullChargeText.setText(getString(R.string.power_full));
                        fullChargeText.setVisibility(View.VISIBLE);
                        timeLeftLayout.setVisibility(View.GONE);
                    } else {
                        fullChargeText.setVisibility(View.GONE);
                        timeLeftLayout.setVisibility(View.VISIBLE);
                    }

                    // Before the level task finishes, this block is skipped so the task's own
                    // count-up on percentText and the wave is not overwritten.
                    if (levelCountDone) {
                        percentText.setText("" + batteryInfo.level + "%");

                        // set wave loading view
                        if (0 <= batteryInfo.level && batteryInfo.level <= 5) {
                            waveLoadingView.setWaveColor(ContextCompat.getColor(getActivity(),
                                    R.color.battery_almost_die));
                            waveLoadingView.setProgressValue(batteryInfo.level);
                        } else if (5 < batteryInfo.level && batteryInfo.level <= 15) {
                            waveLoadingView.setWaveColor(ContextCompat.getColor(getActivity(),
                                    R.color.battery_bad));
                            waveLoadingView.setProgressValue(batteryInfo.level);
                        } else if (15 < batteryInfo.level && batteryInfo.level <= 30) {
                            waveLoadingView.setWaveColor(ContextCompat.getColor(getActivity(),
                                    R.color.battery_averange));
                            waveLoadingView.setProgressValue(batteryInfo.level);
                        } else if ((30 < batteryInfo.level && batteryInfo.level <= 60)
                                || (60 < batteryInfo.level && batteryInfo.level <= 100)) {
                            waveLoadingView.setWaveColor(ContextCompat.getColor(getActivity(),
                                    R.color.colorAccent));
                            waveLoadingView.setProgressValue(batteryInfo.level);
                        }

                    }
                    // %02d pads to two digits, so 2 h 5 min shows "02" and "05". These are written
                    // on every broadcast, even while the full-charge text hides the time-left
                    // layout.
                    hourText.setText(String.format("%02d", batteryInfo.hours));
                    minText.setText(String.format("%02d", batteryInfo.minutes));
                }
            } catch (Exception e) {
                // Any exception in the block above stops the rest of that update. Views already
                // set keep their new values, and the rest keep the previous broadcast's values.
                e.printStackTrace();
            }
        }
    };

    /**
     * Follows ACCELEROMETER_ROTATION from onResume to onPause, using the shared on/off look.
     * onResume also calls onChange directly to paint the current state. The rotate click relies on
     * this observer to update the icon.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                if (isAutoRotateEnabled(getActivity())) {
                    rotateIcon.setColorFilter(getResources().getColor(R.color.white));
                    rotateIcon.setBackgroundResource(R.drawable.shape_process_green);
                } else {
                    rotateIcon
                            .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                    if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                        rotateIcon.setColorFilter(getResources().getColor(R.color.white));
                    } else
                        rotateIcon
                                .setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only tasks in the RUNNING state are cancelled and their handles set to null. Pending or
     * finished tasks keep their references until onResume replaces them. cancel(true) also allows
     * a running task's thread to be interrupted.
     */
    private void cancelTasks() {
        if (chargeLevelTask != null
                && chargeLevelTask.getStatus() == AsyncTask.Status.RUNNING) {
            chargeLevelTask.cancel(true);
            chargeLevelTask = null;
        }
        if (powerIssueCheckTask != null
                && powerIssueCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            powerIssueCheckTask.cancel(true);
            powerIssueCheckTask = null;
        }
        if (powerIssueFixTask != null
                && powerIssueFixTask.getStatus() == AsyncTask.Status.RUNNING) {
            powerIssueFixTask.cancel(true);
            powerIssueFixTask = null;
        }
    }

    /**
     * Builds the view once. It binds every widget, looks up system services, starts the pulse
     * animation and the battery service, registers the battery receiver, wires click listeners and
     * loads the banner ad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_home, container, false);
        // Used only by onClick, which logs one event per click.
        analytics = FirebaseAnalytics.getInstance(getContext());

        barOne = view.findViewById(R.id.view1);
        barTwo = view.findViewById(R.id.view2);
        barThree = view.findViewById(R.id.view3);
        barFour = view.findViewById(R.id.view4);

        fastText = view.findViewById(R.id.tvFast);
        fullText = view.findViewById(R.id.tvFull);
        trickleText = view.findViewById(R.id.tvTrickle);

        fullProgress = view.findViewById(R.id.pbFull);
        quickProgress = view.findViewById(R.id.pbQuick);
        trickleProgress = view.findViewById(R.id.pbTrickle);

        quickLayout = view.findViewById(R.id.imgQuick);
        quickIcon = view.findViewById(R.id.imgQuickIcon);

        fullLayout = view.findViewById(R.id.imgFull);
        fullIcon = view.findViewById(R.id.imgFullIcon);

        trickleLayout = view.findViewById(R.id.imgTrickle);
        trickleIcon = view.findViewById(R.id.imgTrickleIcon);

        timeLeftLayout = view.findViewById(R.id.view_time_left);
        fullChargeText = view.findViewById(R.id.tvFullCharge);
        powerIssueView = view.findViewById(R.id.vPowerIssue);

        hourText = view.findViewById(R.id.tvHour);
        minText = view.findViewById(R.id.tvMin);

        waveLoadingView = view.findViewById(R.id.waveLoadingView);
        percentText = view.findViewById(R.id.tvPercentPin);
        usbIcon = view.findViewById(R.id.imgUsb);
        capacityText = view.findViewById(R.id.tvCapacity);
        capacityUnitText = view.findViewById(R.id.tvCapacityUnit);
        temperatureText = view.findViewById(R.id.tvTemperaturePin);
        temperatureUnitText = view.findViewById(R.id.tvTemperatureUnit);
        voltageText = view.findViewById(R.id.tvVoltage);
        voltUnitText = view.findViewById(R.id.tvVoltUnit);
        optimizeButton = view.findViewById(R.id.btnOptimize);
        powerIssueLayout = view.findViewById(R.id.layout_power_issue);
        wifiIcon = view.findViewById(R.id.btnWifi);
        bluetoothIcon = view.findViewById(R.id.btnBluetooth);
        soundIcon = view.findViewById(R.id.btnSound);
        screenTimeIcon = view.findViewById(R.id.btnScreenTime);
        rotateIcon = view.findViewById(R.id.btnRotate);
        brightnessIcon = view.findViewById(R.id.btnBrightness);
        mobileDataIcon = view.findViewById(R.id.btnMobileData);
        syncIcon = view.findViewById(R.id.btnSync);
        gpsIcon = view.findViewById(R.id.btnGPS);
        airplaneIcon = view.findViewById(R.id.btnAirPlane);
        // The Wifi manager comes from the application context; the audio and location managers
        // come from the activity.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        powerIssueText = view.findViewById(R.id.tv_power_issue);
        boostLayout = view.findViewById(R.id.lrBoost);
        cleanLayout = view.findViewById(R.id.lrClean);
        coolLayout = view.findViewById(R.id.lrCool);
        tvcLayout = view.findViewById(R.id.TVC);
        shortcutLayout = view.findViewById(R.id.shortcut);
        newsTitleLayout = view.findViewById(R.id.news_title);
        temperatureProgress = view.findViewById(R.id.circularProgressBar);
        voltageProgress = view.findViewById(R.id.voltageProgressBar);
        capacityProgress = view.findViewById(R.id.capacityProgressBar);
        chargingTipLayout = view.findViewById(R.id.ll_btn_charging_tip);
        shimmerQuick = new Shimmer();
        shimmerFull = new Shimmer();
        shimmerTrickle = new Shimmer();
        // Creates the red pulse drawable, passing half the power_issue_width_height dimension, and
        // installs it as the background of the power-issue view.
        waveDrawable = new WaveDrawable(getResources().getColor(
                R.color.red),
                getResources().getDimensionPixelSize(
                        R.dimen.power_issue_width_height) / 2);
        powerIssueView.setBackgroundDrawable(waveDrawable);

        // ObjectAnimator finds the "waveScale" and "alpha" properties by name through setters.
        // WaveDrawable must therefore keep setWaveScale and setAlpha methods, or the animation
        // does nothing. The scale animator runs from the drawable's current waveScale to 1.0.
        waveDrawable.waveInterpolator = new LinearInterpolator();
        waveDrawable.animating = true;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(waveDrawable, "waveScale",
                waveDrawable.waveScale, 1.0f);
        animator.setDuration(waveDrawable.animationDuration);
        if (waveDrawable.waveInterpolator != null) {
            animator.setInterpolator(waveDrawable.waveInterpolator);
        }
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Alpha falls from 128 to 0 over the same duration as the scale. Each cycle therefore
        // grows while fading out, and both restart together without end.
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(waveDrawable, "alpha",
                128, 0);
        alphaAnimator.setDuration(waveDrawable.animationDuration);
        // When alphaInterpolator is null, the animator keeps its default interpolator.
        if (waveDrawable.alphaInterpolator != null) {
            alphaAnimator.setInterpolator(waveDrawable.alphaInterpolator);
        }
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Both animators go in one set, stored as the drawable's animator and started once, so
        // they stay in step.
        waveDrawable.animatorSet.playTogether(animator, alphaAnimator);
        waveDrawable.animator = waveDrawable.animatorSet;
        waveDrawable.animator.start();

        // Starts BatteryService as a foreground service. On API levels that require it, the
        // service must then call startForeground soon or the system stops it.
        ContextCompat.startForegroundService(getActivity(), new Intent(getActivity(),
                BatteryService.class));
        // Registered here and removed in onDestroy, not in onPause. Battery views keep updating
        // while the fragment is paused, unlike the settings receiver.
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("ACTION_MAX_BATTERY_CHANGED_SEND");
        getActivity().registerReceiver(batteryReceiver, batteryFilter);
        optimizeButton.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        bluetoothIcon.setOnClickListener(this);
        soundIcon.setOnClickListener(this);
        screenTimeIcon.setOnClickListener(this);
        rotateIcon.setOnClickListener(this);
        brightnessIcon.setOnClickListener(this);
        mobileDataIcon.setOnClickListener(this);
        syncIcon.setOnClickListener(this);
        gpsIcon.setOnClickListener(this);
        airplaneIcon.setOnClickListener(this);
        boostLayout.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        coolLayout.setOnClickListener(this);
        // Loads the native banner ad into its container using the ID from string resources.
        RelativeLayout adContainer = view.findViewById(R.id.native_banner_container);
        AdHelper.loadNativeBannerAd(getActivity(), adContainer,
                getResources().getString(R.string.fb_native_banner_id));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pairs with the battery receiver registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(batteryReceiver);
    }

    /**
     * Undoes what onResume set up. It stops running tasks, then removes the settings receiver and
     * both observers, so no callbacks touch views while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelTasks();
        // One unregisterReceiver call removes all six filters registered for this receiver in
        // onResume.
        getActivity().unregisterReceiver(connectivityReceiver);
        getActivity().getContentResolver().unregisterContentObserver(rotationObserver);
        try {
            // Only this unregister is wrapped in a try. An exception here is printed instead of
            // crashing the pause.
            getActivity().getContentResolver().unregisterContentObserver(brightnessObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes all state that can change while the fragment is away. The order is: permission
     * return check, battery refresh request, task setup, receiver registration, then a direct
     * paint of every icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This path runs when the user comes back from granting write-settings. If the
            // "StatusPer" preference is set (it defaults to true) and the app can now write
            // settings, the pending flag is cleared and DoOptimizeActivity opens.
            if (AppPreferences.getInstance(getActivity()).preferences.getBoolean("StatusPer", true) && Settings.System.canWrite(getActivity())){
                AppPreferences.getInstance(getActivity()).setPermissionPending(false);
                startActivity(new Intent(getActivity(), DoOptimizeActivity.class));
            }
        }
        // Asks for an immediate battery broadcast so the screen need not wait for the next change
        // to show data.
        Intent batteryIntent = new Intent();
        batteryIntent.setAction("ACTION_MAX_BATTERY_NEED_UPDATE");
        getActivity().sendBroadcast(batteryIntent);
        // Stops tasks left from the previous visit, then resets the power-issue row and button
        // text before new tasks fill them.
        cancelTasks();
        powerIssueLayout.setVisibility(View.GONE);
        powerIssueText.setText("");
        optimizeButton.setText(getString(R.string.optimize));
        // When this task finishes, levelCountDone turns on and the battery receiver starts writing
        // the level text and wave itself.
        chargeLevelTask = new BatteryLevelTask(getActivity(),
                percentText, waveLoadingView, new BatteryLevelTask.OnFinishedListener() {
            @Override
            public void onFinished() {
                levelCountDone = true;
            }
        });
        // When DeviceUtils.isUpdateDue(…, 5) holds, the pulse shows and a check task counts
        // issues. Otherwise the row shows the excellent message in the accent color, with no pulse
        // and no check.
        if (DeviceUtils.isUpdateDue(getActivity(), 5)) {
            powerIssueView.setVisibility(View.VISIBLE);
            powerIssueText.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.red));
            powerIssueCheckTask = new PowerIssueCheckTask(getActivity(),
                    new PowerIssueCheckTask.Callback() {
                        @Override
                        public void onChecked(int totalIssues) {
                            // Zero issues hides the row and keeps the plain optimize label. Any
                            // other count shows the row, relabels the button as fix-now, and hands
                            // the count and powerIssueText to a new fix task.
                            if (totalIssues == 0) {
                                powerIssueLayout.setVisibility(View.GONE);
                                optimizeButton.setText(getString(R.string.optimize));
                            } else {
                                powerIssueLayout.setVisibility(View.VISIBLE);
                                optimizeButton.setText(getString(R.string.fix_now));
                                // The fix task exists only after the check completes. cancelTasks
                                // can stop it only from then on.
                                powerIssueFixTask = new PowerIssueFixTask(getActivity(),
                                        powerIssueText, totalIssues);
                                powerIssueFixTask.execute();
                            }
                        }
                    });
            powerIssueCheckTask.execute();
        } else {
            powerIssueLayout.setVisibility(View.VISIBLE);
            powerIssueView.setVisibility(View.GONE);
            powerIssueText.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.colorAccent));
            powerIssueText.setText(getString(R.string.battery_exellent));
            optimizeButton.setText(getString(R.string.optimize));
        }
        // The level task is executed after the power-issue branch has created and started its own
        // task.
        chargeLevelTask.execute();
        // The same receiver is registered once for each action, and each filter holds a single
        // action. Its onReceive tells them apart by comparing the action string.
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.location.PROVIDERS_CHANGED"));
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.media.RINGER_MODE_CHANGED"));
        // Both observers watch their setting URI and its descendants (notifyForDescendants is
        // true), on the Handler each was created with.
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                rotationObserver);
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true,
                brightnessObserver);
        // The receivers and observers report only changes. Every icon is therefore painted from
        // current state here, in case something changed while paused.
        updateWifiIcon();
        updateBluetoothIcon();
        updateSoundIcon();
        updateMobileDataIcon();
        updateLocationIcon();
        updateBrightnessIcon();
        // Calls the observer and the receiver directly so the rotate and airplane icons get the
        // same initial paint as the others.
        rotationObserver.onChange(false);
        connectivityReceiver.onReceive(getActivity(), new Intent("android.intent.action.AIRPLANE_MODE"));
        // Sync has no receiver or observer here. Its icon is set only on resume and directly in
        // the sync click.
        if (ContentResolver.getMasterSyncAutomatically()) {
            syncIcon.setColorFilter(getResources().getColor(R.color.white));
            syncIcon.setBackgroundResource(R.drawable.shape_process_green);
        } else {
            syncIcon
                    .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
            if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                syncIcon
                        .setColorFilter(getResources().getColor(R.color.white));
            } else
                syncIcon
                        .setColorFilter(getResources().getColor(R.color.colorPrimary));
        }

        // Screen Time
        screenTimeIcon.setBackgroundResource(R.drawable.shape_process_green);
        // Uses the same index mapping as getScreenTimeoutIndex. Any timeout outside the list shows
        // the 15-second icon.
        switch (getScreenTimeoutIndex()) {
            case 0:
                screenTimeIcon.setImageResource(R.drawable.ic_time15s);
                break;
            case 1:
                screenTimeIcon.setImageResource(R.drawable.ic_time30s);
                break;
            case 2:
                screenTimeIcon.setImageResource(R.drawable.ic_time1m);
                break;
            case 3:
                screenTimeIcon.setImageResource(R.drawable.ic_time2m);
                break;
            case 4:
                screenTimeIcon.setImageResource(R.drawable.ic_time5m);
                break;
            case 5:
                screenTimeIcon.setImageResource(R.drawable.ic_time10m);
                break;
            case 6:
                screenTimeIcon.setImageResource(R.drawable.ic_time30m);
                break;
        }
        // Picks dark or light card backgrounds for the seven section layouts from the theme
        // preference on every resume.
        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
            chargingTipLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            cleanLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            boostLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            coolLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            tvcLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            shortcutLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            newsTitleLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            chargingTipLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            cleanLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            boostLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            coolLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            tvcLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            shortcutLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            newsTitleLayout.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }
    }

    /**
     * Every click first logs a SELECT_CONTENT event with the view id as the item id and the app
     * name as the item name. It then dispatches on the id.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(v.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        switch (v.getId()) {
            // Wifi needs write-settings permission first; without it the user is sent to the grant
            // screen and nothing toggles. The icon itself is updated later by the
            // WIFI_STATE_CHANGED receiver, not here.
            case R.id.btnWifi:
                if (!DeviceUtils.canWriteSettings(getActivity())) {
                    DeviceUtils.requestWriteSettings(getActivity());
                    break;
                }
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                } else {
                    wifiManager.setWifiEnabled(true);
                }
                break;
            case R.id.btnBluetooth:
                if (!DeviceUtils.canWriteSettings(getActivity())) {
                    DeviceUtils.requestWriteSettings(getActivity());
                    startActivity(new Intent(getActivity(), PermissionActivity.class));
                    break;
                }
                // Without write-settings permission, the toggle is skipped and the permission
                // screens open instead. A device without Bluetooth has no adapter to switch.
                if (bluetoothAdapter == null) {
                    break;
                }
                // Enabling Bluetooth does not happen at once, hence the toast. The icon follows
                // when the ACTION_STATE_CHANGED broadcast arrives.
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                } else {
                    bluetoothAdapter.enable();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.bluetooth_is_enabling), Toast.LENGTH_SHORT).show();
                }
                break;
            // Before API M, the ringer changes directly. From M on, changing the ringer needs
            // notification-policy access. Without it, the access settings screen opens with
            // request code 4300, and any SecurityException is printed.
            case R.id.btnSound:
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        toggleRingerMode();
                    } else {
                        NotificationManager notificationManager = (NotificationManager) getActivity()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager.isNotificationPolicyAccessGranted()) {
                            toggleRingerMode();
                        } else {
                            Intent intent = new Intent(
                                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivityForResult(intent, 4300);
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                break;
            // Steps the timeout to the next list entry and wraps from 6 back to 0. For example, 10
            // minutes (index 5) becomes 30 minutes, and 30 minutes (index 6) becomes 15 seconds.
            // The icon is set here, because no observer watches this setting.
            case R.id.btnScreenTime:
                if (!DeviceUtils.canWriteSettings(getActivity())) {
                    DeviceUtils.requestWriteSettings(getActivity());
                    break;
                }
                int timeIndex = getScreenTimeoutIndex() + 1;
                if (timeIndex == 7) {
                    timeIndex = 0;
                }
                // Every index from 0 to 6 assigns a value below, so the initial 0 is never
                // written.
                int value = 0;
                screenTimeIcon.setBackgroundResource(R.drawable.shape_process_green);
                switch (timeIndex) {
                    case 0:
                        screenTimeIcon.setImageResource(R.drawable.ic_time15s);
                        value = 1000 * 15;
                        break;
                    case 1:
                        screenTimeIcon.setImageResource(R.drawable.ic_time30s);
                        value = 1000 * 30;
                        break;
                    case 2:
                        screenTimeIcon.setImageResource(R.drawable.ic_time1m);
                        value = 1000 * 60;
                        break;
                    case 3:
                        screenTimeIcon.setImageResource(R.drawable.ic_time2m);
                        value = 1000 * 60 * 2;
                        break;
                    case 4:
                        screenTimeIcon.setImageResource(R.drawable.ic_time5m);
                        value = 1000 * 60 * 5;
                        break;
                    case 5:
                        screenTimeIcon.setImageResource(R.drawable.ic_time10m);
                        value = 1000 * 60 * 10;
                        break;
                    case 6:
                        screenTimeIcon.setImageResource(R.drawable.ic_time30m);
                        value = 1000 * 60 * 30;
                        break;
                }
                Settings.System.putInt(getActivity().getContentResolver(),
                        "screen_off_timeout", value);
                break;
            // Writes 1 or 0 to ACCELEROMETER_ROTATION. rotationObserver then repaints the icon.
            case R.id.btnRotate:
                if (!DeviceUtils.canWriteSettings(getActivity())) {
                    DeviceUtils.requestWriteSettings(getActivity());
                    break;
                }
                if (isAutoRotateEnabled(getActivity())) {
                    Settings.System.putInt(getActivity().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                } else {
                    Settings.System.putInt(getActivity().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                }
                break;
            // Flips between automatic and manual brightness mode. If the mode is missing, nothing
            // is written. brightnessObserver repaints the icon after a successful write.
            case R.id.btnBrightness:
                if (!DeviceUtils.canWriteSettings(getActivity())) {
                    DeviceUtils.requestWriteSettings(getActivity());
                    break;
                } else {
                    try {
                        if (Settings.System.getInt(getActivity().getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                            Settings.System.putInt(getActivity().getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        } else {
                            Settings.System.putInt(getActivity().getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        }
                    } catch (Settings.SettingNotFoundException e) {

                    }
                    break;

                }
            // Mobile data has no direct toggle here; the click opens the general system settings
            // screen.
            case R.id.btnMobileData:
                startActivity(new Intent("android.settings.SETTINGS"));
                break;
            // Flips the master sync setting and paints the icon on the spot, since nothing else
            // listens for sync changes.
            case R.id.btnSync:
                if (ContentResolver.getMasterSyncAutomatically()) {
                    ContentResolver.setMasterSyncAutomatically(false);
                    syncIcon
                            .setBackgroundResource(R.drawable.icon_shape_progress_cyan);
                    if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
                        syncIcon
                                .setColorFilter(getResources().getColor(R.color.white));
                    } else
                        syncIcon
                                .setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    ContentResolver.setMasterSyncAutomatically(true);
                    syncIcon.setColorFilter(getResources().getColor(R.color.white));
                    syncIcon.setBackgroundResource(R.drawable.shape_process_green);
                }
                break;
            // Location and airplane mode are changed in system screens opened in a new task.
            // Changes made there show up in onResume's repaint, because the receiver is
            // unregistered while paused.
            case R.id.btnGPS:
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btnAirPlane:
                Intent intent1 = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            // With write-settings permission, DoOptimizeActivity opens directly. Otherwise, on API
            // M and later, the pending flag is set, the system write-settings screen for this
            // package opens with request code 5000, and PermissionActivity is started after it.
            // onResume later checks for the grant and opens DoOptimizeActivity.
            case R.id.btnOptimize:
                if (DeviceUtils.canWriteSettings(getActivity())) {
                    startActivity(new Intent(getActivity(), DoOptimizeActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!Settings.System.canWrite(getActivity())){
                            AppPreferences.getInstance(getActivity()).setPermissionPending(true);
                            String packageName = "package:" + getActivity().getPackageName();
                            final int REQUEST_WRITE_SETTINGS = 5000;
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse(packageName)), REQUEST_WRITE_SETTINGS);
                            startActivity(new Intent(getActivity(), PermissionActivity.class));
                        }
                    }
                }
                break;
            // The three feature tiles each open their own activity, with no permission check.
            case R.id.lrBoost:
                startActivity(new Intent(getActivity(), BoostActivity.class));
                break;
            case R.id.lrClean:
                startActivity(new Intent(getActivity(), CleanActivity.class));
                break;
            case R.id.lrCool:
                startActivity(new Intent(getActivity(), CoolActivity.class));
                break;
        }
    }
}
