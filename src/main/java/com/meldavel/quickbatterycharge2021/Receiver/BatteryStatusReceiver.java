/*
 * Reacts to battery and power broadcasts, keeping a BatteryInfo snapshot and charge-session values
 * in AppPreferences. On BATTERY_CHANGED it copies the battery extras into the snapshot. On the
 * first full status of a session it stamps the full time and may show FullChargeActivity and a
 * short-lived full notification. It then works out a time estimate, rebroadcasts the snapshot
 * under ACTION_MAX_BATTERY_CHANGED_SEND and hands it to BatteryDataRecorder. Power connected opens
 * a session by storing the source, start level and start time; power disconnected closes it by
 * bumping one of three counters, storing charge amount and duration, and clearing the start
 * values. Every path that finishes without an exception ends with a widget refresh, unknown
 * actions included.
 */
package com.meldavel.quickbatterycharge2021.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.activity.ChargeActivity;
import com.meldavel.quickbatterycharge2021.activity.ChargeResultActivity;
import com.meldavel.quickbatterycharge2021.activity.FullChargeActivity;
import com.meldavel.quickbatterycharge2021.activity.HomeActivity;
import com.meldavel.quickbatterycharge2021.model.BatteryInfo;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.BatteryWidgetUpdater;
import com.meldavel.quickbatterycharge2021.utils.ChargeNotifyState;
import com.meldavel.quickbatterycharge2021.utils.ChargeTimeCalculator;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.notification.BatteryDataRecorder;
import com.meldavel.quickbatterycharge2021.notification.NotificationRemovalTask;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BatteryStatusReceiver extends BroadcastReceiver {
    /**
     * Kept in a field so the NEED_UPDATE and update_notification_enable branches resend or record
     * the values last read by a BATTERY_CHANGED on this same receiver instance.
     */
    BatteryInfo batteryInfo = new BatteryInfo();
    /**
     * Used instead of the onReceive parameter for the estimate, rebroadcast, recorder and
     * notify-preference calls.
     */
    public Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action throws at the first equals inside the try, so it is printed by the
            // outer catch and the widget update at the end is skipped.
            String action = intent.getAction();
            if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                // Missing extras fall back to 0 for level and -1 for the other ints, while
                // technology becomes null.
                this.batteryInfo.level = intent.getIntExtra("level", 0);
                this.batteryInfo.scale = intent.getIntExtra("scale", -1);
                this.batteryInfo.temperature = intent.getIntExtra("temperature", -1);
                this.batteryInfo.voltage = intent.getIntExtra("voltage", -1);
                this.batteryInfo.technology = intent.getStringExtra("technology");
                this.batteryInfo.status = intent.getIntExtra("status", -1);
                // A FullTime of 0 means no full stamp yet in this charge session, so this block runs
                // once per plug-in until ACTION_POWER_CONNECTED resets FullTime to 0.
                if (this.batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL && AppPreferences.getInstance(context).getFullTime() == 0) {
                    AppPreferences.getInstance(context).setFullTime(System.currentTimeMillis());
                    final boolean isOutsideQuietHours = DeviceUtils.isOutsideQuietHours(context);
                    boolean isFullNotifyEnabled = AppPreferences.getInstance(context).isBatteryFullEnabled();
                    // ChargeNotifyState.fullChargeShown is a shared static flag; setting it before
                    // starting the activity keeps FullChargeActivity from opening again until a
                    // power disconnect clears it.
                    if (!ChargeNotifyState.fullChargeShown) {
                        ChargeNotifyState.fullChargeShown = true;
                        Intent fullChargeIntent = new Intent(context, FullChargeActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // receiver context.
                        fullChargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(fullChargeIntent);
                    }
                    if (isOutsideQuietHours && isFullNotifyEnabled) {
                        try {
                            Intent homeIntent = new Intent(context, HomeActivity.class);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent for
                            // request code 0 before this one is made.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_battery_full);
                            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_channel_id").setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).setVibrate(new long[]{0}).setOnlyAlertOnce(true).setContentIntent(contentIntent).setAutoCancel(true).setPriority(4);
                            builder.setCustomContentView(remoteViews);
                            if (DeviceUtils.isOreoOrLater()) {
                                builder.setChannelId("notification_channel_id");
                            }
                            Notification notification = builder.build();
                            // Assigning replaces the builder's flags, including the ongoing flag
                            // from setOngoing(true).
                            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Id 6 is also cancelled on a full-battery disconnect;
                            // NotificationRemovalTask is posted on a Handler for the current
                            // thread to run 6000 ms later.
                            notificationManager.notify(6, notification);
                            new Handler().postDelayed(new NotificationRemovalTask(notificationManager), 6000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This sits outside the inner try, so the sound still plays when building
                        // or posting the notification failed.
                        DeviceUtils.playNotificationSound(context);
                    }
                }
                // Charging and full both count as charging for the estimate and for the recorder.
                boolean isCharging = this.batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING || this.batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;
                if (isCharging) {
                    // plugged is read only while charging, so when not charging the snapshot keeps
                    // its previous plugged value.
                    this.batteryInfo.plugged = intent.getIntExtra("plugged", -1);
                    // USB, wireless and any other source take the other branch.
                    if (this.batteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                        ChargeTimeCalculator.getInstance(context);
                        // The estimate is split as minutes, so 135 gives 2 hours and 15 minutes.
                        int estimatePlugged = ChargeTimeCalculator.getAcChargeTime(this.context, this.batteryInfo.level);
                        this.batteryInfo.hours = estimatePlugged / 60;
                        this.batteryInfo.minutes = estimatePlugged % 60;
                    } else {
                        ChargeTimeCalculator.getInstance(context);
                        int estimateUnplugged = ChargeTimeCalculator.getUsbChargeTime(this.context, this.batteryInfo.level);
                        this.batteryInfo.hours = estimateUnplugged / 60;
                        this.batteryInfo.minutes = estimateUnplugged % 60;
                    }
                } else {
                    ChargeTimeCalculator.getInstance(context);
                    // When neither charging nor full, the remaining-time estimate for the current
                    // level is used, split the same way.
                    int estimateFromLevel = ChargeTimeCalculator.getRemainingTime(this.context, this.batteryInfo.level);
                    this.batteryInfo.hours = estimateFromLevel / 60;
                    this.batteryInfo.minutes = estimateFromLevel % 60;
                }
                // The received intent is reused: its action is replaced and the snapshot added, so
                // listeners get the original battery extras plus battery_info_key.
                intent.setAction("ACTION_MAX_BATTERY_CHANGED_SEND");
                intent.putExtra("battery_info_key", this.batteryInfo);
                this.context.sendBroadcast(intent);
                // Recording happens only with the battery notification preference on, and
                // isCharging is the same value that chose the estimate.
                if (AppPreferences.getInstance(this.context).isBatteryNotifyEnabled()) {
                    BatteryDataRecorder.getInstance(this.context).record(this.batteryInfo.level, this.batteryInfo.temperature, this.batteryInfo.hours, this.batteryInfo.minutes, isCharging);
                }
            } else if (action.equals("ACTION_MAX_BATTERY_NEED_UPDATE")) {
                // Answers a request for data by resending the stored snapshot; nothing new is read
                // from the system, so the values are whatever the last BATTERY_CHANGED left.
                intent.setAction("ACTION_MAX_BATTERY_CHANGED_SEND");
                intent.putExtra("battery_info_key", this.batteryInfo);
                this.context.sendBroadcast(intent);
            } else if (action.equals("update_notification_enable")) {
                if (AppPreferences.getInstance(this.context).isBatteryNotifyEnabled()) {
                    // Re-records the stored snapshot after the notification setting changes,
                    // rebuilding the charging test from the stored status.
                    BatteryDataRecorder.getInstance(this.context).record(this.batteryInfo.level, this.batteryInfo.temperature, this.batteryInfo.hours, this.batteryInfo.minutes, this.batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING || this.batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL);
                }
            } else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                Log.e("intPowerConnected: ", DeviceUtils.getChargingSource(context));
                AppPreferences appPreferences = AppPreferences.getInstance(context);
                // ChargeType is written straight through the shared editor and committed on its
                // own.
                appPreferences.editor.putString("ChargeType", DeviceUtils.getChargingSource(context));
                appPreferences.editor.commit();
                // Start level and start time are the baselines the disconnect branch subtracts
                // from; clearing FullTime reopens the one-time full handling for this session.
                AppPreferences.getInstance(context).setLevelIn(DeviceUtils.getBatteryPercent(context));
                AppPreferences.getInstance(context).setChargeStartTime(System.currentTimeMillis());
                AppPreferences.getInstance(context).setFullTime(0L);
                // The charge screen opens only while DeviceUtils.isBatteryFull still reports false.
                if (AppPreferences.getInstance(context).isAutoRunEnabled() && !DeviceUtils.isBatteryFull(context)) {
                    Intent chargeIntent = new Intent(context, ChargeActivity.class);
                    chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chargeIntent);
                }
            } else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                // Clears the shared flag so the next full charge can open FullChargeActivity
                // again.
                ChargeNotifyState.fullChargeShown = false;
                SharedPreferences.Editor countEditor;
                // Exactly one counter goes up per unplug: ChargeNormal below 100 percent,
                // otherwise ChargeOver or ChargeHealthy, and the chosen editor is committed once
                // below.
                if (DeviceUtils.getBatteryPercent(context) == 100) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
                    if (AppPreferences.getInstance(context).getFullTime() != 0) {
                        AppPreferences appPreferences = AppPreferences.getInstance(context);
                        // TimeFull keeps the full stamp as text in the pattern "HH:mm, d MMM yyyy"
                        // with English month names.
                        appPreferences.editor.putString("TimeFull", new SimpleDateFormat("HH:mm, d MMM yyyy", Locale.ENGLISH).format(Long.valueOf(AppPreferences.getInstance(context).getFullTime())));
                        appPreferences.editor.commit();
                    }
                    // The charger left connected for more than 30 minutes after full charge counts as overcharge
                    if (AppPreferences.getInstance(context).getFullTime() != 0 && System.currentTimeMillis() - AppPreferences.getInstance(context).getFullTime() > 1800000 && AppPreferences.getInstance(context).getChargeStartTime() != 0) {
                        // Example: full stamped at 10000 ms and unplugged at 1900000 ms gives
                        // 1890000 ms, over 1800000, so ChargeOver rises by one.
                        AppPreferences appPreferences = AppPreferences.getInstance(context);
                        appPreferences.editor.putLong("ChargeOver", AppPreferences.getInstance(context).getOverCount() + 1L);
                        countEditor = appPreferences.editor;
                    } else {
                        // Full at unplug but without the 30-minute gap, or without a full or start
                        // stamp, counts as healthy.
                        AppPreferences appPreferences = AppPreferences.getInstance(context);
                        appPreferences.editor.putLong("ChargeHealthy", AppPreferences.getInstance(context).getHealthyCount() + 1L);
                        countEditor = appPreferences.editor;
                    }
                } else {
                    AppPreferences appPreferences = AppPreferences.getInstance(context);
                    appPreferences.editor.putLong("ChargeNormal", AppPreferences.getInstance(context).getNormalCount() + 1L);
                    countEditor = appPreferences.editor;
                }
                countEditor.commit();
                AppPreferences appPreferences = AppPreferences.getInstance(context);
                // ChargeQuantity is the percent gained this session, e.g. unplugged at 85 after
                // plugging in at 40 stores 45; with no saved LevelIn the default 0 makes it the
                // current percent.
                appPreferences.editor.putLong("ChargeQuantity", DeviceUtils.getBatteryPercent(context) - AppPreferences.getInstance(context).preferences.getLong("LevelIn", 0L));
                appPreferences.editor.commit();
                // TimeCharge, in milliseconds, is written only when a start time exists, so
                // otherwise it keeps its old value.
                if (AppPreferences.getInstance(context).getChargeStartTime() != 0) {
                    appPreferences.editor.putLong("TimeCharge", System.currentTimeMillis() - AppPreferences.getInstance(context).getChargeStartTime());
                    appPreferences.editor.commit();
                }
                // Clearing the start values makes a repeated disconnect without a new connect skip
                // TimeCharge and count as healthy or normal.
                AppPreferences.getInstance(context).setLevelIn(0L);
                AppPreferences.getInstance(context).setChargeStartTime(0L);
                if (AppPreferences.getInstance(context).isAutoRunEnabled()) {
                    Intent resultIntent = new Intent(context, ChargeResultActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(resultIntent);
                }
            }
            // Uses the level from the last BATTERY_CHANGED this instance handled, whatever action
            // arrived now.
            BatteryWidgetUpdater.update(context, this.batteryInfo.level);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
