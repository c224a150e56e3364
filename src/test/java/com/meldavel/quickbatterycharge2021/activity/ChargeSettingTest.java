/*
 * Checks the charge settings screen against AppPreferences. Each option row changes its stored
 * flag and its switch. The auto-run row asks for confirmation before turning off, but turns on
 * again without a dialog.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Checkable;

import androidx.appcompat.app.AlertDialog;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeSettingTest {

    @Test
    public void optionsPersistAndMasterSwitchAsksBeforeTurningOff() {
        ChargeSettingActivity activity = Robolectric.buildActivity(ChargeSettingActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(activity);
        activity.findViewById(R.id.lrBluetooth).performClick();
        activity.findViewById(R.id.lrAutoSync).performClick();
        activity.findViewById(R.id.lrAutoBrightness).performClick();
        // After one tap each, the three tapped options are expected to read off, and the untapped
        // Wi-Fi option to read on.
        assertTrue(prefs.isWifiOn());
        assertFalse(prefs.isBluetoothOn() || prefs.isAutoSyncOn() || prefs.isAutoBrightnessOn());
        assertTrue(((Checkable) activity.findViewById(R.id.swWifi)).isChecked());

        activity.findViewById(R.id.lrAutoRun).performClick();
        // The dialog comes before any change: auto-run still reads enabled until the positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prefs.isAutoRunEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling, which runs through the main looper, finish before
        // prefs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isAutoRunEnabled());
        // Off greys out the option rows and unchecks their switches. After auto-run is turned back
        // on, the Wi-Fi pref and its switch are expected to read on again.
        assertFalse(activity.findViewById(R.id.lrWifi).isEnabled());
        assertFalse(((Checkable) activity.findViewById(R.id.swWifi)).isChecked());
        assertEquals(activity.getString(R.string.auto_disable), activity.enableStatus.getText().toString());

        // Clears the recorded dialog, so the null below proves that the second tap opened no
        // dialog.
        ShadowDialog.reset();
        activity.findViewById(R.id.lrAutoRun).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs.isAutoRunEnabled());
        assertTrue(prefs.isWifiOn());
        assertTrue(((Checkable) activity.findViewById(R.id.swWifi)).isChecked());
    }
}
