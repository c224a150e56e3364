/*
 * Carries one battery snapshot between components as a Parcelable. writeToParcel and the Parcel
 * constructor move the nine fields in one fixed order, and CREATOR lets Android rebuild the object
 * on the receiving side.
 */
package com.meldavel.quickbatterycharge2021.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One battery snapshot: the BATTERY_CHANGED extras (temperature in tenths of a degree, voltage in
 * mV) plus the estimated hours and minutes to full or left.
 */
public class BatteryInfo implements Parcelable
{
    /**
     * level is measured against scale, so the percent is level * 100 / scale; for example, 50 out
     * of 200 is 25%.
     */
    public int level;
    public int scale;
    public int temperature;
    public int voltage;
    public int status;
    public int plugged;
    public int hours;
    public int minutes;
    public String technology;

    public BatteryInfo()
    {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A new field has to go in
     * the same position in both methods, or every later value is read into the wrong field.
     */
    protected BatteryInfo(Parcel in)
    {
        level = in.readInt();
        scale = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        hours = in.readInt();
        minutes = in.readInt();
        technology = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeInt(status);
        dest.writeInt(plugged);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeString(technology);
    }

    @Override
    public int describeContents()
    {
        // This returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>()
    {
        @Override
        public BatteryInfo createFromParcel(Parcel in)
        {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size)
        {
            return new BatteryInfo[size];
        }
    };
}
