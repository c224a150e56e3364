package com.meldavel.quickbatterycharge2021.utils;

/**
 * Flags shared by BatteryStatusReceiver and FullChargeActivity for the running process.
 */
public class ChargeNotifyState {
    // Set when the full-charge screen was opened, cleared on power disconnect.
    public static boolean fullChargeShown;
    // Set each time the full-charge screen is created.
    public static boolean notified;
}
