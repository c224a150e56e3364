/*
 * Robolectric test walking through the settings tab of HomeActivity, where clicking a row must
 * update both AppPreferences and the row's visible state. Choosing a language goes through
 * LanguageActivity for result and ends with HomeActivity finishing and being relaunched. Switching
 * dark mode relaunches it with a cleared task, after which the new activity's theme must give the
 * dark background. After each relaunch, openSettings builds a fresh HomeActivity from the intent
 * the old one started and returns to the settings tab.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.activity.HomeActivity;
import com.meldavel.quickbatterycharge2021.activity.LanguageActivity;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric's application for this test, used both for preferences and for the expected
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds HomeActivity from the given intent, which is null for a first launch and a restart
     * intent afterwards, and switches to the navigation_cart tab; the idle lets the tab's fragment
     * finish before views are looked up.
     */
    private Activity openSettings(Intent intent) {
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_cart);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsToggleStoreAndRestartWithThemeAndLanguage() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        Activity home = openSettings(null);
        // Clicking the row, not the switch, must flip both the stored setting and the switch; with
        // fresh preferences, kill-app starts off.
        home.findViewById(R.id.lrKillApp).performClick();
        assertTrue(prefs.isKillAppEnabled() && ((Checkable) home.findViewById(R.id.swKillApp)).isChecked());
        // Each click on the row swaps the unit: the first gives Fahrenheit, and the second brings
        // back Celsius, which must also be what is stored.
        home.findViewById(R.id.lrTemperture).performClick();
        assertEquals(app.getString(R.string.fahrenheit), text(home, R.id.tvTempertureDes));
        home.findViewById(R.id.lrTemperture).performClick();
        assertEquals(app.getString(R.string.celsius), text(home, R.id.tvTempertureDes));
        assertTrue(prefs.isCelsius());

        home.findViewById(R.id.lrLanguage).performClick();
        // The language row starts an activity for result; building LanguageActivity from that very
        // intent gives it whatever extras the row sent.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity language = Robolectric.buildActivity(LanguageActivity.class, pick).setup().get();
        language.findViewById(R.id.btnDe).performClick();
        // The chooser's result code and data are handed back to home as if it had returned;
        // handling them finishes home and starts it again.
        shadowOf(home).receiveResult(pick, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        assertTrue(home.isFinishing());
        // The relaunch intent is the next started activity; opening settings from it must show
        // German as the current language.
        home = openSettings(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.deutsch), text(home, R.id.tvLanguageDes));

        home.findViewById(R.id.lrDarkMode).performClick();
        // Switching dark mode restarts through an intent with FLAG_ACTIVITY_CLEAR_TASK, so the old
        // task is cleared rather than left under the new one.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertTrue(prefs.isDarkTheme() && (restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        TypedValue bg = new TypedValue();
        // Resolving with resolveRefs set to true follows references to the final colour, which
        // must be the dark theme's background once the restart intent is built.
        openSettings(restart).getTheme().resolveAttribute(R.attr.myBgColor, bg, true);
        assertEquals(0xFF121212, bg.data);
    }
}
