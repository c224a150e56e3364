/*
 * Checks the about screen: the version text and the feedback address shown, and that tapping the
 * address starts a SENDTO intent with a mailto URI holding that same address. It then checks that
 * a tap with no app able to handle the intent leaves the screen open.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsVersionAndEmailOpensMail() {
        Activity activity = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.textViewVersioName)).getText().toString());
        TextView email = activity.findViewById(R.id.textViewEmail);
        assertEquals(activity.getString(R.string.email_feedback), email.getText().toString());
        email.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(email.getText().toString(), mail.getData().getSchemeSpecificPart());

        // No email client installed: the tap leaves the screen open.
        shadowOf(activity.getApplication()).checkActivities(true);
        email.performClick();
        assertFalse(activity.isFinishing());
    }
}
