/*
 * Runs the optimize, boost and cool screens against three installed apps: a plain user app, a
 * whitelisted user app and a system app. Each test expects only the plain user app to be stopped
 * and the screen to show its result. It also expects the screen's own update slot (5, 6 or 7) to
 * be no longer due afterwards. Async tasks are set to run inline before each test.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.Apps;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.utils.WhiteListStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Optimize, boost and cool: each stops the background user apps outside the whitelist. */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask's background step at once on the calling thread, so the kill happens
        // during the looper idles and the tests need no real waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Apps.install("com.example.game", "Game", 0);
        Apps.install("com.example.kept", "Kept", 0);
        Apps.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        // Whitelisting Kept leaves Game as the only user app to stop, because Phone is a system
        // app.
        WhiteListStore.saveWhiteList(app, new ArrayList<>(Arrays.asList("com.example.kept")));
    }

    /**
     * The shadow ActivityManager keeps only the last package passed to killBackgroundProcesses, or
     * null if none was; with one expected victim, it names that package.
     */
    private String killed() {
        return shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void optimizeStopsAppsAndShowsResult() {
        // Slot 5 is due before the run and no longer due after it.
        assertTrue(DeviceUtils.isUpdateDue(app, 5));
        DoOptimizeActivity activity = Robolectric.buildActivity(DoOptimizeActivity.class).setup().get();
        // Ten seconds of fake time cover the screen's delayed steps before the result panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("com.example.game", killed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fmResult).getVisibility());
        assertFalse(DeviceUtils.isUpdateDue(app, 5));
    }

    @Test
    public void boostStopsAppsAndShowsResult() {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("com.example.game", killed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fmResult).getVisibility());
        assertFalse(DeviceUtils.isUpdateDue(app, 6));
    }

    @Test
    public void coolStopsAppsAndShowsTemperature() {
        CoolActivity activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
        // Only work already due is run; the test expects the kill and both texts to be in place
        // without fake time passing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", killed());
        // The placeholder -- is expected in place of a CPU temperature reading here.
        assertEquals("--", ((TextView) activity.findViewById(R.id.tvCpuTemperature)).getText().toString());
        assertEquals(activity.getString(R.string.cool_done), ((TextView) activity.findViewById(R.id.tvCoolStatus)).getText().toString());
        assertFalse(DeviceUtils.isUpdateDue(app, 7));
    }
}
