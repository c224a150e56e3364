/*
 * Checks that tapping German on the language screen stores "de" and switches the activity's
 * resource locale to it. It also checks that the check mark moves from English to German, and that
 * the screen finishes with RESULT_OK.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void tappedLanguageIsStoredAppliedAndReturned() {
        Activity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Before any tap, English is expected to be the marked language.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgEn).getVisibility());
        activity.findViewById(R.id.btnDe).performClick();
        assertEquals("de", AppPreferences.getInstance(activity).getLanguage());
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgEn).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
