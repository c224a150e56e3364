package com.meldavel.quickbatterycharge2021.model;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan result holder with the scanned apps, their total and the group type; apps starts empty.
 */
public final class ScanResult
{
    public List<ApplicationInfo> apps = new ArrayList<>();
    public String name;
    public int total;
    public int type;
}
