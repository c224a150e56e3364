/*
 * Runs BatteryService against sticky battery broadcasts and checks what it publishes: the
 * notification with id 1, the foreground notification after boot, and the home-screen widget text.
 * Each broadcast is followed by idling the main looper so receivers run before the assertions.
 */
package com.meldavel.quickbatterycharge2021;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.Receiver.BatteryWidgetProvider;
import com.meldavel.quickbatterycharge2021.service.BatteryService;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.copyStickyBroadcasts();
    }

    private void battery(int level, int status, int plugged) {
        // The third value, 312, is the temperature shown as 31.2°C. The second value stays 4000 in
        // every call.
        app.sendStickyBroadcast(Host.batteryState(level, 4000, 312, status, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationShowsLevelTemperatureAndTime() {
        Robolectric.buildService(BatteryService.class).create();
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("notification_channel_id", shown.getChannelId());
        // Two spaces separate the level from the temperature. On AC at 57%, 120 × 43 / 100 = 51.6
        // minutes is shown as 0 h 51 min.
        assertEquals("57%  31.2°C", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Full in 0 h 51 min", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Fahrenheit takes effect on the next broadcast: 31.2 × 9 / 5 + 32 = 88.16, shown as
        // 88.2°F. Unplugged at 40%, 960 × 40 / 100 = 384 minutes reads 6 h 24 min.
        AppPreferences.getInstance(app).setCelsius(false);
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("40%  88.2°F", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("6 h 24 min left", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void bootStartsTheForegroundBatteryService() {
        // The boot broadcast must start the service. Building the service from that started intent
        // then shows that its create step alone puts it in the foreground with the same channel.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        BatteryService service = Robolectric.buildService(BatteryService.class, started).create().get();
        assertEquals("notification_channel_id", shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    @Test
    public void widgetShowsTheLevel() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers one widget for the provider and layout. The assertion reads that widget id's
        // rendered view after a USB update, so the level text does not depend on the charger being
        // AC.
        int id = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_battery);
        Robolectric.buildService(BatteryService.class).create();
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("57%", ((TextView) widgets.getViewFor(id).findViewById(R.id.tvWidgetLevel)).getText().toString());
    }
}
