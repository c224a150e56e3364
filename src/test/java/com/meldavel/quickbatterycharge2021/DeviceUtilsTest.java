/*
 * Tests DeviceUtils helpers: byte formatting, the update-due intervals, the do-not-disturb window
 * and the battery-percent fallback. The quiet-hours cases shift the JVM default time zone so the
 * local clock reads a chosen time. The saved zone is put back after every test, because that
 * default is shared by the whole JVM.
 */
package com.meldavel.quickbatterycharge2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.meldavel.quickbatterycharge2021.helper.ActionTracker;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void formatBytesPicksUnitAtEach1024() {
        // Zero and negative sizes give an empty string. 1,048,575 bytes is 1023.999 KB and rounds
        // to 1,024 KB rather than moving up to MB, which starts at exactly 1024 × 1024.
        assertEquals("", DeviceUtils.formatBytes(0));
        assertEquals("", DeviceUtils.formatBytes(-5));
        assertEquals("1,023 B", DeviceUtils.formatBytes(1023));
        assertEquals("1 KB", DeviceUtils.formatBytes(1024));
        assertEquals("1,024 KB", DeviceUtils.formatBytes(1024 * 1024 - 1));
        assertEquals("1 MB", DeviceUtils.formatBytes(1024 * 1024));
    }

    @Test
    public void updateIsDueOnlyWhenOlderThanInterval() {
        long now = System.currentTimeMillis();
        // Action 0 is timed from the charge time with a six-hour cut-off: six hours and one second
        // ago is due, one minute short of six hours is not. Action 5 is timed from the optimize
        // time with a five-minute cut-off.
        prefs.setChargeTime(now - 6 * 3600_000L - 1000);
        assertTrue(DeviceUtils.isUpdateDue(app, 0));
        prefs.setChargeTime(now - 6 * 3600_000L + 60_000);
        assertFalse(DeviceUtils.isUpdateDue(app, 0));
        prefs.setOptimizeTime(now - 5 * 60_000L - 1000);
        assertTrue(DeviceUtils.isUpdateDue(app, 5));
        // After onActionDone for action 3, actions 3 and 4 are not due, 7 still is, and 9 is not.
        ActionTracker.onActionDone(app, 3);
        assertFalse(DeviceUtils.isUpdateDue(app, 3));
        assertFalse(DeviceUtils.isUpdateDue(app, 4));
        assertTrue(DeviceUtils.isUpdateDue(app, 7));
        assertFalse(DeviceUtils.isUpdateDue(app, 9));
    }

    /** Makes the local time of day hh:mm:30 by choosing the default time zone. */
    private static void setLocalTime(int hhmm) {
        long day = 86_400_000L;
        // Milliseconds from midnight to hh:mm:30, e.g. 2300 gives 23 × 60 × 60,000 + 30,000 =
        // 82,830,000. The extra 30 seconds keep the minute from turning during the check.
        long target = (hhmm / 100 * 60 + hhmm % 100) * 60_000L + 30_000;
        // currentTimeMillis modulo a day is the UTC time of day, and the offset from it to the
        // target is folded into ±12 hours. For example, UTC 10:00 and a target of 23:00:30 give
        // 13:00:30, which becomes −10:59:30; it always fits in an int.
        long offset = Math.floorMod(target - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
    }

    private boolean quiet(int now, int from, int to) {
        setLocalTime(now);
        // Start and stop are written straight into the preferences as HHMM ints under the DndStart
        // and DndStop keys.
        prefs.editor.putInt("DndStart", from).putInt("DndStop", to).commit();
        return DeviceUtils.isOutsideQuietHours(app);
    }

    /** True (may notify) outside the do-not-disturb window or when it is off. */
    @Test
    public void quietHoursWindows() {
        prefs.setDndEnabled(true);
        // The stop minute is already outside: 1700 in 900–1700 and 600 in 2200–600 may notify. The
        // 2200–600 window wraps midnight to cover 2300 and 130, and equal start and stop give no
        // quiet time at all.
        assertFalse(quiet(1000, 900, 1700));
        assertTrue(quiet(859, 900, 1700));
        assertTrue(quiet(1700, 900, 1700));
        assertFalse(quiet(2300, 2200, 600));
        assertFalse(quiet(130, 2200, 600));
        assertTrue(quiet(600, 2200, 600));
        assertTrue(quiet(1200, 2200, 600));
        assertTrue(quiet(1000, 1000, 1000));
        prefs.setDndEnabled(false);
        assertTrue(quiet(1000, 900, 1700));
    }

    @Test
    public void batteryPercentFallsBackTo50() throws Exception {
        // Before Host.copyStickyBroadcasts or any battery broadcast, the result is 50. Level 150
        // without a scale also gives 50, and with scale 200 it is 150 × 100 / 200 = 75.
        assertEquals(50, DeviceUtils.getBatteryPercent(app));
        Host.copyStickyBroadcasts();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 150);
        app.sendStickyBroadcast(battery);
        assertEquals(50, DeviceUtils.getBatteryPercent(app));
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertEquals(75, DeviceUtils.getBatteryPercent(app));
    }
}
