package com.meldavel.quickbatterycharge2021.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of AppItem entries with a title, a type, a total size and a checked flag for display.
 */
public final class AppList implements Parcelable
{
    public String title;
    public int type;
    public long totalSize;
    public boolean checked;
    /**
     * Starts empty rather than null, so callers can add items without a check.
     */
    public List<AppItem> items = new ArrayList<>();

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
    }
}
