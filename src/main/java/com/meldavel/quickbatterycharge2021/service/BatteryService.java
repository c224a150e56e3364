/*
 * Goes into the foreground immediately with a placeholder notification, then registers one
 * BatteryStatusReceiver for battery, power and app-defined update actions. It unregisters that
 * receiver on destroy. The placeholder uses BatteryDataRecorder's channel and id, so later record
 * calls overwrite it in place.
 */
package com.meldavel.quickbatterycharge2021.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.Receiver.BatteryStatusReceiver;
import com.meldavel.quickbatterycharge2021.notification.BatteryDataRecorder;

/**
 * Foreground service that keeps BatteryStatusReceiver registered for the battery and app actions.
 */
public class BatteryService extends Service {
    private BatteryStatusReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the channel must exist before startForeground, or the
        // notification cannot be posted.
        BatteryDataRecorder.createChannel(this);
        startForeground(BatteryDataRecorder.NOTIFICATION_ID,
                new NotificationCompat.Builder(this, BatteryDataRecorder.CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setOngoing(true)
                        .build());
        receiver = new BatteryStatusReceiver();
        receiver.context = this;
        // The receiver is registered at runtime instead of in the manifest. ACTION_BATTERY_CHANGED
        // reaches only receivers registered this way, and it keeps arriving for as long as the
        // service lives.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // These are custom action strings that the app sends itself, delivered through the same
        // receiver.
        filter.addAction("ACTION_MAX_BATTERY_NEED_UPDATE");
        filter.addAction("update_notification_enable");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // This pairs with registerReceiver in onCreate. Leaving the receiver registered after the
        // service is gone would leak it.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so it returns null to refuse binding.
        return null;
    }
}
