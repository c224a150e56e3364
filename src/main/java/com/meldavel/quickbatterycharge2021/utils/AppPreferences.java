/*
 * Wraps one private SharedPreferences file named AppPreferences behind a per-application
 * singleton. Getters supply the defaults for keys that were never set. Setters go through the
 * single shared editor and commit synchronously, so the value is on disk when the call returns.
 * Feature timestamps are stored under names taken from CHECK_TIME_KEYS by numeric code. The
 * preferences and editor are public, so WhiteListStore can keep its own key in the same file.
 */
package com.meldavel.quickbatterycharge2021.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and charge records in one SharedPreferences file. Every setter commits.
 */
public class AppPreferences {
    // Keys of the last-done times that DeviceUtils.isUpdateDue reads, indexed by feature code.
    private static final String[] CHECK_TIME_KEYS = {"ChargeTime", "CpuTime", "GpuTime", "CleanTime",
            "CleanTime", "OptimizeTime", "BoostTime", "CoolTime", "WakelockTime"};
    /**
     * Built by getInstance and replaced only when a different application context arrives.
     */
    private static AppPreferences instance;
    private final Context appContext;
    /**
     * Public so that helpers can read and write extra keys in the same file. Writes made through
     * editor still need a commit.
     */
    public SharedPreferences preferences;
    /**
     * One editor is reused for every write, so a commit flushes everything put on it since the
     * last commit, including puts made by other callers.
     */
    public SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        appContext = context;
        preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * synchronized so that two threads cannot build two instances at the same moment. The instance
     * is keyed on the application context, never an activity.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new AppPreferences(app);
        }
        return instance;
    }

    public boolean isDarkTheme() {
        return preferences.getBoolean("DarkMode", false);
    }

    public void setDarkMode(boolean value) {
        editor.putBoolean("DarkMode", value).commit();
    }

    public String getLanguage() {
        // English is used until a language has been saved.
        return preferences.getString("Language", "en");
    }

    public void setLanguage(String value) {
        editor.putString("Language", value).commit();
    }

    public void setLanguageChanged(boolean value) {
        editor.putBoolean("LanguageChanged", value).commit();
    }

    public void setFirstLanguageSelection(boolean value) {
        editor.putBoolean("FirstLanguageSelection", value).commit();
    }

    public boolean isCelsius() {
        // Temperatures are shown in Celsius until the user changes the setting.
        return preferences.getBoolean("Celsius", true);
    }

    public void setCelsius(boolean value) {
        editor.putBoolean("Celsius", value).commit();
    }

    public boolean isKillAppEnabled() {
        return preferences.getBoolean("KillApp", false);
    }

    public void setKillAppEnabled(boolean value) {
        editor.putBoolean("KillApp", value).commit();
    }

    public boolean isBatteryFullEnabled() {
        return preferences.getBoolean("BatteryFull", true);
    }

    public void setBatteryFullEnabled(boolean value) {
        editor.putBoolean("BatteryFull", value).commit();
    }

    public boolean isLowPowerEnabled() {
        return preferences.getBoolean("LowPower", false);
    }

    public void setLowPowerEnabled(boolean value) {
        editor.putBoolean("LowPower", value).commit();
    }

    public boolean isCoolDownEnabled() {
        return preferences.getBoolean("CoolDown", false);
    }

    public void setCoolDownEnabled(boolean value) {
        editor.putBoolean("CoolDown", value).commit();
    }

    public boolean isBoostEnabled() {
        return preferences.getBoolean("Boost", false);
    }

    public void setBoostEnabled(boolean value) {
        editor.putBoolean("Boost", value).commit();
    }

    public boolean isBatteryNotifyEnabled() {
        return preferences.getBoolean("BatteryNotify", true);
    }

    public boolean isDndEnabled() {
        return preferences.getBoolean("DndEnabled", false);
    }

    public void setDndEnabled(boolean value) {
        editor.putBoolean("DndEnabled", value).commit();
    }

    // Do-not-disturb times are HHMM, e.g. 2200 for 22:00.
    public int getDndStart() {
        // The default window starts at 22:00 and ends at 07:00 the next morning, so it spans
        // midnight.
        return preferences.getInt("DndStart", 2200);
    }

    public int getDndStop() {
        return preferences.getInt("DndStop", 700);
    }

    // Fast-charge options: auto run is the master switch; the others mean "turn it off while charging".
    public boolean isAutoRunEnabled() {
        // Auto run and every fast-charge option default to true until first changed.
        return preferences.getBoolean("AutoRun", true);
    }

    public void setAutoRun(boolean value) {
        editor.putBoolean("AutoRun", value).commit();
    }

    public boolean isWifiOn() {
        return preferences.getBoolean("Wifi", true);
    }

    public void setWifi(boolean value) {
        editor.putBoolean("Wifi", value).commit();
    }

    public boolean isBluetoothOn() {
        return preferences.getBoolean("Bluetooth", true);
    }

    public void setBluetooth(boolean value) {
        editor.putBoolean("Bluetooth", value).commit();
    }

    public boolean isAutoSyncOn() {
        return preferences.getBoolean("AutoSync", true);
    }

    public void setAutoSync(boolean value) {
        editor.putBoolean("AutoSync", value).commit();
    }

    public boolean isAutoBrightnessOn() {
        return preferences.getBoolean("AutoBrightness", true);
    }

    public void setAutoBrightness(boolean value) {
        editor.putBoolean("AutoBrightness", value).commit();
    }

    // Charge session, written by BatteryStatusReceiver.
    public long getFullTime() {
        // 0 means no full-charge time has been stored yet.
        return preferences.getLong("FullTime", 0L);
    }

    public void setFullTime(long value) {
        editor.putLong("FullTime", value).commit();
    }

    public long getChargeStartTime() {
        return preferences.getLong("ChargeStartTime", 0L);
    }

    public void setChargeStartTime(long value) {
        editor.putLong("ChargeStartTime", value).commit();
    }

    /**
     * The level is stored as a long, so any reader of LevelIn must use getLong. Reading a long key
     * with getInt throws ClassCastException.
     */
    public void setLevelIn(long value) {
        editor.putLong("LevelIn", value).commit();
    }

    public long getNormalCount() {
        return preferences.getLong("ChargeNormal", 0L);
    }

    public long getHealthyCount() {
        return preferences.getLong("ChargeHealthy", 0L);
    }

    public long getOverCount() {
        return preferences.getLong("ChargeOver", 0L);
    }

    public long getChargeQuantity() {
        return preferences.getLong("ChargeQuantity", 0L);
    }

    public long getChargeDuration() {
        // Read from the TimeCharge key. The value is in milliseconds, which is why
        // ChargeResultActivity divides it by 3,600,000 to get hours.
        return preferences.getLong("TimeCharge", 0L);
    }

    public String getChargeType() {
        // Returns an empty string, not null, when no session has been recorded.
        return preferences.getString("ChargeType", "");
    }

    public String getLastFullCharge() {
        // null until a full charge has been recorded, so callers must check for null before using
        // it.
        return preferences.getString("TimeFull", null);
    }

    public void setJunkSize(long value) {
        editor.putLong("TotalJunk", value).commit();
    }

    public void setPermissionPending(boolean value) {
        editor.putBoolean("StatusPer", value).commit();
    }

    // Last-done times by feature code (see DeviceUtils.isUpdateDue).
    public void setCheckTime(int code, long time) {
        // code indexes CHECK_TIME_KEYS, so it must be between 0 and 8; any other value throws
        // ArrayIndexOutOfBoundsException.
        editor.putLong(CHECK_TIME_KEYS[code], time).commit();
    }

    private long getCheckTime(int code) {
        // 0 means the feature has never been done.
        return preferences.getLong(CHECK_TIME_KEYS[code], 0L);
    }

    public void setChargeTime(long time) {
        // Code 0 is ChargeTime.
        setCheckTime(0, time);
    }

    public void setOptimizeTime(long time) {
        // Code 5 is OptimizeTime.
        setCheckTime(5, time);
    }

    public long getLastChargeTime() {
        return getCheckTime(0);
    }

    public long getLastCpuCheckTime() {
        return getCheckTime(1);
    }

    public long getLastGpuCheckTime() {
        return getCheckTime(2);
    }

    public long getLastCleanTime() {
        return getCheckTime(3);
    }

    public long getLastOptimizeTime() {
        return getCheckTime(5);
    }

    public long getLastBoostTime() {
        return getCheckTime(6);
    }

    public long getLastCoolTime() {
        return getCheckTime(7);
    }

    public long getLastWakelockCheckTime() {
        return getCheckTime(8);
    }
}
