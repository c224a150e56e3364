package com.meldavel.quickbatterycharge2021.model;

import android.graphics.drawable.Drawable;

/**
 * Holder for one app entry. packageName is set here and has no accessor in this class.
 */
public final class AppItem
{
    public long timestamp;
    private String packageName;
    public String name;
    public Drawable icon;
    public int sortOrder;
    public boolean selected;
    public String category;

    /**
     * Parameter order differs from field order: the timestamp comes fourth and the category sixth.
     */
    public AppItem(String packageName, String name, Drawable icon, long _timestamp, int sortOrder, String _category, boolean selected)
    {
        this.timestamp = _timestamp;
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.sortOrder =sortOrder;
        this.selected = selected;
        this.category = _category;
    }
}
