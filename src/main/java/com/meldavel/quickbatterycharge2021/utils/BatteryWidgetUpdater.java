/*
 * Pushes one battery percent to every placed battery widget in a single call. It finds the widget
 * ids by the provider component, builds one RemoteViews holding the level text, and applies it to
 * all of those ids.
 */
package com.meldavel.quickbatterycharge2021.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.Receiver.BatteryWidgetProvider;

public class BatteryWidgetUpdater {
    /** Shows the level on every placed BatteryWidgetProvider widget. */
    public static void update(Context context, int level) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // When no widget is placed this is an empty array, so the update changes nothing.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidgetProvider.class));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery);
        // A level of 80 is shown as "80%".
        views.setTextViewText(R.id.tvWidgetLevel, level + "%");
        manager.updateAppWidget(ids, views);
    }
}
