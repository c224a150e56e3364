/*
 * Starts BatteryService as a foreground service whenever any broadcast reaches it, without
 * checking the action; a failed start is printed and ignored.
 */
package com.meldavel.quickbatterycharge2021.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.meldavel.quickbatterycharge2021.service.BatteryService;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ContextCompat.startForegroundService(context, new Intent(context, BatteryService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
