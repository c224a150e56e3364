/*
 * Static helpers that read device data (CPU thermal file, /proc/meminfo, the battery broadcast,
 * screen state) and format byte counts for display. They also check and request the write-settings
 * permission, apply and store the UI language, and decide whether a feature's periodic action is
 * due or whether the current time is outside quiet hours. Timestamps, the language and the
 * quiet-hours settings live in AppPreferences, which several methods read or write. Several reads
 * return a fallback such as 0, -1 or 50 instead of throwing.
 */
package com.meldavel.quickbatterycharge2021.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.activity.PermissionActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {
    /**
     * Runs cat on the thermal zone file, waits for it to exit, and parses the first output line as
     * a float with no unit conversion. Any failure, including no output (readLine gives null),
     * returns 0.
     */
    public static float readCpuTemperature() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            Log.i("cpu Temp", line + "\t");
            return Float.parseFloat(line);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0f;
        } finally {
            // Closes the process's streams along with it.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Picks the unit as floor(log base 1024 of bytes) and prints one decimal with grouping. For
     * example, 1536 gives index 1 and "1.5 KB", and 1,000,000 gives "976.6 KB". Zero or negative
     * input gives empty text.
     */
    public static String formatBytes(long bytes) {
        if (bytes <= 0) return "";
        String[] suffix = {"B", "KB", "MB", "GB", "TB"};
        int i = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, i)) + " " + suffix[i];
    }

    /**
     * Scales the same way as formatBytes but splits the number and the unit over two views. For
     * zero or negative input it shows "0.0" (longBitsToDouble(0) is 0.0) with "MB".
     */
    public static void showByteSize(long bytes, TextView textView,TextView textView2) {
        if (bytes <=0) {
            Log.e("j<0 text: ",""+Double.longBitsToDouble(0));
            textView.setText(String.valueOf(Double.longBitsToDouble(0)));
            textView2.setText("MB");

        }else{
            String[] suffix = {"B", "KB", "MB", "GB", "TB"};
            int i = (int) (Math.log10(bytes) / Math.log10(1024));
            Log.e("j>0 text: ",""+new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, i)));

            textView.setText(new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, i)));
            textView2.setText(suffix[i]);
        }

    }

    public static boolean canWriteSettings(Context context) {
        // Below Android 6.0 there is no runtime write-settings check, so the answer is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(context) : true;
    }

    /**
     * Returns true when more than the feature's interval has passed since its stored timestamp: 0
     * charge 6 h, 1 CPU 5 h, 2 GPU 7 h, 3 clean 30 min, 4 to 7 five minutes, 8 wakelock 3 min. Any
     * other feature returns false. The products stay within int range (the largest is 25,200,000
     * ms). For example, 7 h after the last charge, feature 0 is due.
     */
    public static boolean isUpdateDue(Context context, int feature) {
        switch (feature) {
            case 0:
                if (AppPreferences.getInstance(context).getLastChargeTime() + 6 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 1:
                if (AppPreferences.getInstance(context).getLastCpuCheckTime() + 5 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 2:
                if (AppPreferences.getInstance(context).getLastGpuCheckTime() + 7 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 3:
                if (AppPreferences.getInstance(context).getLastCleanTime() + 30 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 4:
                // Uses the same clean timestamp as case 3, but with a 5-minute interval instead of
                // 30.
                if (AppPreferences.getInstance(context).getLastCleanTime() + 5 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 5:
                if (AppPreferences.getInstance(context).getLastOptimizeTime() + 5 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 6:
                if (AppPreferences.getInstance(context).getLastBoostTime() + 5 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 7:
                if (AppPreferences.getInstance(context).getLastCoolTime() + 5 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
            case 8:
                if (AppPreferences.getInstance(context).getLastWakelockCheckTime() + 3 * 60 * 1000 < System.currentTimeMillis()) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Does a linear exact-match search of the white list from WhiteListStore; a null list gives
     * false.
     */
    public static boolean containsItem(Context context, String value) {
        ArrayList<String> arrayList = WhiteListStore.getWhiteList(context);
        if (arrayList != null) {
            for (String item : arrayList) {
                if (item.equals(value)) {
                    return true;
                }
            }
        }

        return false;
    }




    /**
     * Counts an app as a user app only when neither the system flag nor the updated-system flag is
     * set, so updated preinstalled apps are excluded.
     */
    public static boolean isUserApp(ApplicationInfo ai) {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }


    /**
     * Reads only the first line of /proc/meminfo, the MemTotal line in kB. For example, "MemTotal:
     * 3809204 kB" splits into MemTotal:, 3809204 and kB, and gives 3809204 * 1024 bytes. An
     * IOException gives -1.
     */
    public static long readMemTotal() {
        try {
            BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = in.readLine();
            String[] strArray = line.split("\\s+");
            for (String num : strArray) {
                Log.i(line, num + "\t");
            }
            // The 1024L operand makes the multiplication long, so a large kB count does not
            // overflow int.
            long totalMemory = Integer.parseInt(strArray[1]) * 1024L;
            in.close();
            return totalMemory;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Opens the system write-settings screen for this package, then starts PermissionActivity
     * second. Any failure to start either one is printed and ignored.
     */
    public static void requestWriteSettings(Context context) {
        try {

            String packageUri = "package:" + context.getPackageName();
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse(packageUri));
            context.startActivity(intent);
            context.startActivity(new Intent(context, PermissionActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the language code to this context's resources at once and saves it through
     * AppPreferences.setLanguage.
     */
    public static void setLocale(Context context, String value) {
        Log.e("setLocale: lan::", value);
        Locale local = new Locale(value);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = local;
        resources.updateConfiguration(configuration, displayMetrics);
        AppPreferences.getInstance(context).setLanguage(value);
    }

    /**
     * Takes the last run of digits in the first line of /proc/meminfo as kB and returns it times
     * 1024. An IOException leaves total at 0. A line with no digits leaves value empty, so
     * parseInt throws out of the method.
     */
    public static long readMemTotalBytes() {
        long total = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            total = Integer.parseInt(value);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return total * 1024;
    }

    // Returns true when the current time lies outside the configured range or the setting is off.
    public static boolean isOutsideQuietHours(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // Times are compared as hour*100+minute, e.g. 21:45 becomes 2145; the stored start and
        // stop are read in the same encoding.
        int now = hour * 100 + min;
        int from = prefs.getDndStart();
        int to = prefs.getDndStop();

        // An overnight range is unwrapped: from 2200 to 600 becomes 2200 to 3000. A time before
        // the start, such as 0100, becomes 2500, which lies inside, so the result is false while
        // the setting is on.
        if (to < from) { //e.g. 1000-600
            to += 2400;
        }

        if (now < from) {
            now += 2400;
        }
        // With the same range, a time of 1200 becomes 3600, which is past the stop, so it counts
        // as outside.
        return now < from || now >= to || !prefs.isDndEnabled();

    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Returns 0 or 1 with equal odds, using a new Random on each call.
     */
    public static int randomBinary() {
        Random rand = new Random();
        return rand.nextInt(2);
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, so nothing stays
     * registered.
     */
    public static boolean isBatteryFull(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Only a USB plug type gives "USB". Every other value, such as 0 when unplugged or -1 when the
     * extra is missing, gives "AC".
     */
    public static String getChargingSource(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        if (usbCharge) {
            return "USB";
        } else {
            return "AC";
        }
    }

    /**
     * Computes level/scale as a percent truncated to int, e.g. level 45 of scale 100 gives 45. A
     * missing extra or any exception gives 50.
     */
    public static int getBatteryPercent(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            Intent mIntent = applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = mIntent.getIntExtra("level", -1);
            int scale = mIntent.getIntExtra("scale", -1);
            return (level == -1 || scale == -1) ? 50 : (int) (((float) level / (float) scale) * 100.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 50;
    }

    /**
     * On the first run, adopts the device language and stores it only when it is one of the listed
     * codes. The language is applied to the resources in every case, so an unlisted device
     * language is used for this start but not saved. Later runs apply the stored language.
     */
    public static void initLocale(Context context) {
        String lan = AppPreferences.getInstance(context).getLanguage();
        Log.e("setLocate: ", lan);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        // The first-run flag is cleared and committed before the language is chosen, so the
        // first-run branch runs only once.
        boolean isRunFirst = appPreferences.preferences.getBoolean("first_run_app", true);
        if (isRunFirst) {
            appPreferences.editor.putBoolean("first_run_app", false);
            appPreferences.editor.commit();
        }
        if (isRunFirst) {
            lan = Locale.getDefault().getLanguage();
            if (lan.equalsIgnoreCase("ar")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("de")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("es")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("fr")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("in")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("it")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("ja")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("ko")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("pt")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("ru")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("th")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("tr")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("vi")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("ms")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("hi")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("bn")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
            if (lan.equalsIgnoreCase("zh")) {
                AppPreferences.getInstance(context).setLanguage(lan);
            }
        }

        Locale local = new Locale(lan);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = local;
        resources.updateConfiguration(configuration, displayMetrics);

    }

    /**
     * Plays the default notification sound once. Any failure, such as a null ringtone, is printed
     * and ignored.
     */
    public static void playNotificationSound(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
