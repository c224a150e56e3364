package com.meldavel.quickbatterycharge2021.model;

import android.graphics.drawable.Drawable;

/**
 * Holder for one app entry. packageName is set here and has no accessor in this class.
 */
public final class AppItem
{
    public long size;
    private String packageName;
    public String name;
    public Drawable icon;
    public int type;
    public boolean selected;
    public String path;

    /**
     * Parameter order differs from field order: the size comes fourth and the path sixth.
     */
    public AppItem(String packageName, String name, Drawable icon, long size, int type, String path, boolean selected)
    {
        this.size = size;
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.type =type;
        this.selected = selected;
        this.path = path;
    }
}
