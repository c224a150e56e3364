/*
 * Owns the notification channel and rebuilds the ongoing battery notification on every record
 * call. getInstance keeps one recorder per application context and creates the channel when it
 * builds one. record formats the level, temperature and time estimate and posts them under
 * NOTIFICATION_ID. That is the id BatteryService uses in the foreground, so each call replaces the
 * text in place.
 */
package com.meldavel.quickbatterycharge2021.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

import java.util.Locale;

/**
 * Keeps the ongoing battery notification (BatteryService's foreground one) up to date.
 */
public class BatteryDataRecorder {
    /**
     * Shared with BatteryService so that its foreground notification and the later updates use the
     * same channel.
     */
    public static final String CHANNEL_ID = "notification_channel_id";
    /**
     * Posting again with this id replaces the existing notification rather than adding a second
     * one.
     */
    public static final int NOTIFICATION_ID = 1;
    private static BatteryDataRecorder instance;
    private final Context context;

    private BatteryDataRecorder(Context context) {
        this.context = context;
        createChannel(context);
    }

    /**
     * Holding the application context means the singleton never keeps an activity alive. A
     * different application context makes it build a new instance.
     */
    public static synchronized BatteryDataRecorder getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BatteryDataRecorder(app);
        }
        return instance;
    }

    /**
     * Channels exist only from Android O onward, so earlier versions skip this. Calling it again
     * with the same id does not create a second channel.
     */
    public static void createChannel(Context context) {
        if (DeviceUtils.isOreoOrLater()) {
            // Low importance shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * temperature is in tenths of a degree Celsius; hours and minutes are the time to full while
     * charging, else the time left.
     */
    public void record(int level, int temperature, int hours, int minutes, boolean charging) {
        // Converts tenths of a degree to degrees, so 315 becomes 31.5.
        float celsius = temperature / 10f;
        // Locale.US keeps a dot as the decimal mark. In Fahrenheit, 31.5 °C is shown as 88.7 (32 +
        // 31.5 × 9 / 5).
        String temp = AppPreferences.getInstance(context).isCelsius()
                ? String.format(Locale.US, "%.1f", celsius) + context.getString(R.string.celsius)
                : String.format(Locale.US, "%.1f", 32 + celsius * 9 / 5) + context.getString(R.string.fahrenheit);
        // Both strings take hours and then minutes as their format arguments.
        String time = context.getString(charging ? R.string.notify_time_to_full : R.string.notify_time_left,
                hours, minutes);
        // setOnlyAlertOnce keeps repeated updates from alerting again, and setOngoing stops the
        // user from swiping the notification away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(level + "%  " + temp)
                .setContentText(time)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
