/*
 * Checks the do-not-disturb screen. Tapping its row turns on the stored switch. Each time row
 * opens a picker, and the chosen time is saved as hour*100+minute and shown as HH:mm. A newly
 * built screen reads both times and the switch back from prefs. pick drives one picker through its
 * OK button.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbTest {

    /**
     * Expects the row click to show a TimePickerDialog as the latest dialog; the cast throws
     * otherwise.
     */
    private static void pick(Activity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's click handling, which goes through the main looper, finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchAndPickedTimesAreStoredAndShown() {
        Activity activity = Robolectric.buildActivity(DoNotDisturbActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(activity);
        activity.findViewById(R.id.rlDND).performClick();
        assertTrue(prefs.isDndEnabled() && ((Checkable) activity.findViewById(R.id.swDND)).isChecked());
        pick(activity, R.id.rl_DND_start, 7, 5);
        pick(activity, R.id.rl_DND_stop, 23, 59);
        // 7:05 is stored as 7*100+5 = 705, and 23:59 as 2359.
        assertEquals(705, prefs.getDndStart());
        assertEquals(2359, prefs.getDndStop());
        assertEquals("07:05", text(activity, R.id.tv_DND_start_time));
        // A second instance carries over no state from the first, so its texts and switch come
        // only from the stored prefs.
        Activity again = Robolectric.buildActivity(DoNotDisturbActivity.class).setup().get();
        assertEquals("23:59", text(again, R.id.tv_DND_stop_time));
        assertTrue(((Checkable) again.findViewById(R.id.swDND)).isChecked());
    }
}
