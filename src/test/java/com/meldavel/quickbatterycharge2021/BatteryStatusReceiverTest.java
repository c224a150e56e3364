/*
 * Drives the charging receivers end to end with sticky battery broadcasts and power connect and
 * disconnect intents. It then checks which activities start, which notifications appear and what
 * AppPreferences stores. Every test begins at 35% charging on AC with BatteryService created, so
 * plug-in events see that level. Time-based rules are tested by rewriting stored start and full
 * times before unplugging, rather than waiting.
 */
package com.meldavel.quickbatterycharge2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.activity.ChargeActivity;
import com.meldavel.quickbatterycharge2021.activity.ChargeResultActivity;
import com.meldavel.quickbatterycharge2021.activity.ChargeSettingActivity;
import com.meldavel.quickbatterycharge2021.activity.FullChargeActivity;
import com.meldavel.quickbatterycharge2021.service.BatteryService;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.ChargeNotifyState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusReceiverTest {
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() throws Exception {
        Host.copyStickyBroadcasts();
        // The static flag is reset so each test starts as if no full-charge screen had been shown.
        ChargeNotifyState.fullChargeShown = false;
        // The level sent before the service starts is the session's starting point: the result
        // test's 65% is 100 − 35.
        battery(35, CHARGING);
        Robolectric.buildService(BatteryService.class).create();
    }

    private void battery(int level, int status) {
        // The other values stay fixed and the plug type is always AC, which is why the result
        // screen reads AC.
        app.sendStickyBroadcast(Host.batteryState(level, 4000, 300, status, BatteryManager.BATTERY_PLUGGED_AC));
        looper.idle();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        looper.idle();
    }

    /** Class name of the last activity started since the previous call, or null. */
    private String lastStarted() {
        // Takes one intent, then the empty loop drains the rest of the queue. The next call
        // therefore reports only activities started after this one.
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    /** Moves the session start stamped on plug-in back, as if plugged in that long ago. */
    private void pluggedFor(Duration duration) {
        // Must run after ACTION_POWER_CONNECTED, which stamps the start time; if called earlier,
        // the plug-in would overwrite it.
        AppPreferences.getInstance(app).setChargeStartTime(System.currentTimeMillis() - duration.toMillis());
    }

    private String counts() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        // Gives the normal, healthy and over counts in that order, e.g. "1 0 0".
        return prefs.getNormalCount() + " " + prefs.getHealthyCount() + " " + prefs.getOverCount();
    }

    @Test
    public void plugInOpensFastChargeUnlessAutoRunIsOff() {
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(ChargeActivity.class.getName(), lastStarted());
        AppPreferences.getInstance(app).setAutoRun(false);
        send(Intent.ACTION_POWER_CONNECTED);
        assertNull(lastStarted());
    }

    @Test
    public void fastChargeTurnsOffOnlyTheChosenRadios() throws Exception {
        // A user app with a service gives the optimiser a package to stop in the background.
        Apps.install("com.example.game", "Game", 0);
        Activity settings = Robolectric.buildActivity(ChargeSettingActivity.class).setup().get();
        // Clicking the Bluetooth row here is what keeps Bluetooth out of the radios that get
        // turned off, as the final assertions show: Wi-Fi and sync go off while Bluetooth stays
        // on.
        settings.findViewById(R.id.lrBluetooth).performClick();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        ContentResolver.setMasterSyncAutomatically(true);
        // AsyncTask work then runs inline, so the optimisation finishes within the idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        send(Intent.ACTION_POWER_CONNECTED);
        Activity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The looper is idled twice so that work posted while the first idle runs is also drained
        // before the checks.
        looper.idle();
        looper.idle();
        assertEquals(charge.getString(R.string.done), ((TextView) charge.findViewById(R.id.tvOptimize)).getText().toString());
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // getBackgroundPackage returns the package last passed to killBackgroundProcesses, so this
        // shows the installed game was stopped.
        assertEquals("com.example.game", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
    }

    @Test
    public void fullChargeOpensTheScreenOnceAndAlertsForSixSeconds() {
        send(Intent.ACTION_POWER_CONNECTED);
        // Clears the ChargeActivity started by plug-in so the next check sees only the full-charge
        // screen.
        lastStarted();
        battery(100, FULL);
        assertEquals(FullChargeActivity.class.getName(), lastStarted());
        Activity screen = Robolectric.buildActivity(FullChargeActivity.class).setup().get();
        // Notification 6 is the full-charge alert. After six seconds of looper time it is
        // cancelled and the screen has finished itself.
        assertNotNull(shadowOf(notifications).getNotification(6));
        looper.idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(notifications).getNotification(6));
        assertTrue(screen.isFinishing());
        // A repeated full broadcast opens nothing; the screen is shown only once.
        battery(100, FULL);
        assertNull(lastStarted());
    }

    @Test
    public void noFullAlertInsideDoNotDisturb() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setDndEnabled(true);
        // The window runs from the hour before now to the hour after, in HHMM form, e.g. at 14:xx
        // from 1300 to 1500. (hour + 23) % 24 wraps midnight, so at 00:xx the window is 2300 to
        // 100.
        prefs.editor.putInt("DndStart", (hour + 23) % 24 * 100).putInt("DndStop", (hour + 1) % 24 * 100).commit();
        send(Intent.ACTION_POWER_CONNECTED);
        battery(100, FULL);
        // Quiet hours suppress only the alert: the screen still opens.
        assertEquals(FullChargeActivity.class.getName(), lastStarted());
        assertNull(shadowOf(notifications).getNotification(6));
    }

    @Test
    public void unplugStoresTheSessionAndShowsItsResult() {
        send(Intent.ACTION_POWER_CONNECTED);
        pluggedFor(Duration.ofMinutes(20));
        battery(100, FULL);
        send(Intent.ACTION_POWER_DISCONNECTED);
        Intent result = new Intent(app, ChargeResultActivity.class);
        assertEquals(result.getComponent().getClassName(), lastStarted());
        Activity screen = Robolectric.buildActivity(ChargeResultActivity.class, result).setup().get();
        // 65% is the 100% at unplug minus the 35% at plug-in. 00:20 comes from the start time
        // moved back twenty minutes.
        assertEquals("65%", ((TextView) screen.findViewById(R.id.tvQuantity)).getText().toString());
        assertEquals("00:20", ((TextView) screen.findViewById(R.id.tvTimeCharge)).getText().toString());
        assertEquals("AC", ((TextView) screen.findViewById(R.id.tvChargeType)).getText().toString());
        // The last-full text must equal the stored value, not merely be present.
        String full = AppPreferences.getInstance(app).getLastFullCharge();
        assertNotNull(full);
        assertEquals(full, ((TextView) screen.findViewById(R.id.tvLastFull)).getText().toString());
    }

    /** Below 100% is normal; a full charge is healthy for 30 min on the charger after full, over beyond. */
    @Test
    public void unplugCountsNormalHealthyAndOverCharges() {
        send(Intent.ACTION_POWER_CONNECTED);
        // A session that ends at 99% counts as normal, whatever its length.
        battery(99, CHARGING);
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals("1 0 0", counts());
        for (Duration sinceFull : new Duration[]{Duration.ofMinutes(29), Duration.ofMinutes(31)}) {
            // Dropping to 50% before each plug-in makes every new session start below full.
            battery(50, CHARGING);
            send(Intent.ACTION_POWER_CONNECTED);
            pluggedFor(Duration.ofMinutes(90));
            battery(100, FULL);
            // Written after the full broadcast so the unplug reads this full time. 29 minutes
            // counts as healthy and 31 minutes as over, hence "1 1 1" after the first normal
            // session.
            AppPreferences.getInstance(app).setFullTime(System.currentTimeMillis() - sinceFull.toMillis());
            send(Intent.ACTION_POWER_DISCONNECTED);
        }
        assertEquals("1 1 1", counts());
    }
}
