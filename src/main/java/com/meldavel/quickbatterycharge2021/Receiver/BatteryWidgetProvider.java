/*
 * Redraws the home-screen battery widget each time the system asks for a refresh. It reads the
 * current percent from DeviceUtils and passes it to BatteryWidgetUpdater, which draws every placed
 * instance at once.
 */
package com.meldavel.quickbatterycharge2021.Receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.meldavel.quickbatterycharge2021.utils.BatteryWidgetUpdater;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

/**
 * Home-screen widget showing the battery level. BatteryStatusReceiver keeps it current while
 * BatteryService runs; onUpdate fills it from the sticky ACTION_BATTERY_CHANGED.
 */
public class BatteryWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is not passed on, because BatteryWidgetUpdater looks up all widgets of this
        // provider itself and gives every instance the same text.
        BatteryWidgetUpdater.update(context, DeviceUtils.getBatteryPercent(context));
    }
}
