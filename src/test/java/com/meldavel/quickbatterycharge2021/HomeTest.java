/*
 * Exercises the home screen: splash to home, the battery dashboard, the quick toggles, the
 * power-issue card, the exit dialog and first-run shortcuts. setUp leaves a sticky 57% AC charging
 * broadcast and runs AsyncTask work inline. Every activity built afterwards reads that state and
 * finishes its background loading during the next main-looper idle.
 */
package com.meldavel.quickbatterycharge2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.activity.BoostActivity;
import com.meldavel.quickbatterycharge2021.activity.CleanActivity;
import com.meldavel.quickbatterycharge2021.activity.CoolActivity;
import com.meldavel.quickbatterycharge2021.activity.HomeActivity;
import com.meldavel.quickbatterycharge2021.activity.PermissionActivity;
import com.meldavel.quickbatterycharge2021.activity.SplashActivity;
import com.meldavel.quickbatterycharge2021.fragment.HomeFragment;
import com.meldavel.quickbatterycharge2021.service.BatteryService;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.copyStickyBroadcasts();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The third value, 300, is 30.0°C, which the dashboard test reads as 30 × 9 / 5 + 32 =
        // 86.0°F.
        app.sendStickyBroadcast(Host.batteryState(57, 4012, 300, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_AC));
    }

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling after setup lets posted work and inline AsyncTask results reach the views before
        // the assertions.
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void allowWriteSettings(boolean allowed) {
        // Setting OPSTR_WRITE_SETTINGS to MODE_ERRORED for this uid and package is how the toggle
        // test denies the permission.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void splashOpensHomeWithHomeFragmentAndBatteryService() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first MAIN/LAUNCHER activity of this package must be the splash screen.
        String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), launcher);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 2.9 s and home is started by 3.0 s, which pins the splash delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building home from the splash's own intent checks that this intent leads to HomeFragment
        // and starts BatteryService.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsTheBatteryBroadcast() {
        AppPreferences.getInstance(app).setCelsius(false);
        HomeActivity home = startHome();
        Robolectric.buildService(BatteryService.class).create();
        idle();
        // At 57% the pbFull stage shows and pbQuick is hidden. 00:51 is 120 × 43 / 100 = 51.6
        // minutes truncated, matching BatteryRulesTest.
        assertEquals("57%", text(home, R.id.tvPercentPin));
        assertEquals("86.0", text(home, R.id.tvTemperaturePin));
        assertEquals(home.getString(R.string.fahrenheit), text(home, R.id.tvTemperatureUnit));
        assertEquals("4.02", text(home, R.id.tvVoltage));
        assertEquals("V", text(home, R.id.tvVoltUnit));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbFull).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pbQuick).getVisibility());
        assertEquals("00:51", text(home, R.id.tvHour) + ":" + text(home, R.id.tvMin));

        // A new sticky broadcast at 92% moves the stage to pbTrickle. It moves the time to 120 × 8
        // / 100 = 9.6, shown as 00:09.
        app.sendStickyBroadcast(Host.batteryState(92, 4200, 300, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_AC));
        idle();
        assertEquals("92%", text(home, R.id.tvPercentPin));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbTrickle).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pbFull).getVisibility());
        assertEquals("00:09", text(home, R.id.tvHour) + ":" + text(home, R.id.tvMin));
    }

    @Test
    public void togglesFlipWithWriteSettingsElseOpenThePermissionGuide() {
        HomeActivity home = startHome();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiWasOn = wifi.isWifiEnabled();
        home.findViewById(R.id.btnWifi).performClick();
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
        // The Wi-Fi button's colour follows the WIFI_STATE_CHANGED broadcast, so the test sends
        // one before checking. The sync button updates on the click itself.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(background(!wifiWasOn), shadowOf(home.findViewById(R.id.btnWifi).getBackground()).getCreatedFromResId());
        boolean syncWasOn = ContentResolver.getMasterSyncAutomatically();
        home.findViewById(R.id.btnSync).performClick();
        assertEquals(!syncWasOn, ContentResolver.getMasterSyncAutomatically());
        assertEquals(background(!syncWasOn), shadowOf(home.findViewById(R.id.btnSync).getBackground()).getCreatedFromResId());

        // With write-settings denied, the click leaves Wi-Fi as it was. It starts two activities
        // in order: PermissionActivity, then the system write-settings screen for this package.
        allowWriteSettings(false);
        // Clearing first makes the next two queued intents exactly those from this click.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.btnWifi).performClick();
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
        Intent permission = shadowOf(app).getNextStartedActivity();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, guide.getAction());
        assertEquals("package:" + app.getPackageName(), guide.getDataString());
    }

    @Test
    public void bluetoothToggleWithoutBluetoothLeavesItOff() {
        // With no Bluetooth support the click cannot turn it on, so the button keeps its off
        // background.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        HomeActivity home = startHome();
        home.findViewById(R.id.btnBluetooth).performClick();
        assertEquals(background(false), shadowOf(home.findViewById(R.id.btnBluetooth).getBackground()).getCreatedFromResId());
    }

    private static int background(boolean on) {
        // A green background means on and cyan means off; the toggle tests compare these resource
        // ids.
        return on ? R.drawable.shape_process_green : R.drawable.icon_shape_progress_cyan;
    }

    @Test
    public void powerIssueCountsUserAppsWithServicesUntilOptimized() throws Exception {
        // Both apps get a service from Apps.install, but only the one without FLAG_SYSTEM is
        // counted, giving "1 app".
        Apps.install("com.example.drain", "Drain", 0);
        Apps.install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HomeActivity home = controller.get();
        assertEquals(home.getString(R.string.fix_now), text(home, R.id.btnOptimize));
        assertEquals("1 app is draining your battery", text(home, R.id.tv_power_issue));

        // A fresh optimize time followed by pause and resume makes the card re-read it and show
        // the all-clear state with the plain Optimize label.
        AppPreferences.getInstance(app).setOptimizeTime(System.currentTimeMillis());
        controller.pause().resume();
        idle();
        assertEquals(home.getString(R.string.optimize), text(home, R.id.btnOptimize));
        assertEquals(home.getString(R.string.battery_exellent), text(home, R.id.tv_power_issue));
    }

    @Test
    public void backOpensTheExitDialog() {
        HomeActivity home = startHome();
        shadowOf(app).clearNextStartedActivities();
        // First back press: the dialog opens, and its close button dismisses it without finishing
        // home.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        // A rating of 2 closes the dialog with a thank-you toast and starts no activity.
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        assertFalse(dialog.isShowing());
        assertEquals(home.getString(R.string.thank_u_for_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // rate_app opens this package's store page with ACTION_VIEW and leaves home running.
        dialog.findViewById(R.id.rate_app).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // The update button is the one that finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartAddsFourShortcutsOnlyOnce() {
        startHome();
        // The first start broadcasts four INSTALL_SHORTCUT intents in a fixed order, each naming
        // its target activity and label.
        List<Intent> shortcuts = shortcuts();
        Class<?>[] targets = {HomeActivity.class, CleanActivity.class, BoostActivity.class, CoolActivity.class};
        int[] names = {R.string.app_name, R.string.junk_clean_nav, R.string.phone_boost_nav, R.string.phone_cool_nav};
        assertEquals(4, shortcuts.size());
        for (int i = 0; i < 4; i++) {
            Intent target = shortcuts.get(i).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(targets[i].getName(), target.getComponent().getClassName());
            assertEquals(app.getString(names[i]), shortcuts.get(i).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        }
        // After clearing recorded broadcasts, a second start must add none, so the first-run
        // record outlasts the first activity.
        shadowOf(app).clearBroadcastIntents();
        startHome();
        assertEquals(0, shortcuts().size());
    }

    private List<Intent> shortcuts() {
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only the launcher's install-shortcut action is kept; other broadcasts the screen
            // sends are ignored.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts.add(intent);
            }
        }
        return shortcuts;
    }
}
