/*
 * Turns a battery level into minute estimates by linear scaling with integer arithmetic. The
 * static methods can be called without an instance.
 */
package com.meldavel.quickbatterycharge2021.utils;

import android.content.Context;

/**
 * Estimates in minutes from the battery level: 0 to 100% takes 2 h on AC and 5 h on USB, and a
 * full battery lasts 16 h.
 */
public class ChargeTimeCalculator {
    private static ChargeTimeCalculator instance;

    public static ChargeTimeCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeTimeCalculator();
        }
        return instance;
    }

    /** Minutes to full on an AC charger. */
    public static int getAcChargeTime(Context context, int level) {
        // Integer division truncates: at level 45 the result is 55 × 120 / 100 = 66 minutes.
        return (100 - level) * 120 / 100;
    }

    /** Minutes to full on USB (and other non-AC sources). */
    public static int getUsbChargeTime(Context context, int level) {
        // At level 45 the result is 55 × 300 / 100 = 165 minutes.
        return (100 - level) * 300 / 100;
    }

    /** Minutes left on battery. */
    public static int getRemainingTime(Context context, int level) {
        // At level 45 the result is 45 × 960 / 100 = 432 minutes, which is 7 h 12 min.
        return level * 960 / 100;
    }
}
