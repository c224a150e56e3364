/*
 * Holds one app's package name, label and icon for a list row, plus a checked flag the constructor
 * always starts at false.
 */
package com.meldavel.quickbatterycharge2021.model;

import android.graphics.drawable.Drawable;

public final class AppRow
{
    public String label;
    public String packageName;
    public Drawable icon;
    public boolean checked;

    public AppRow(String packageName, String label, Drawable icon)
    {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        checked = false;
    }
}
