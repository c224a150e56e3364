/*
 * Stores the current wall-clock time in AppPreferences under the key for the feature code. The
 * code must be a valid index into that key table, from 0 to 8.
 */
package com.meldavel.quickbatterycharge2021.helper;

import android.content.Context;

import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

/**
 * Records that the feature with this code (see DeviceUtils.isUpdateDue) was just done.
 */
public class ActionTracker
{
    public static void onActionDone(Context context, int code)
    {
        AppPreferences.getInstance(context).setCheckTime(code, System.currentTimeMillis());
    }
}
