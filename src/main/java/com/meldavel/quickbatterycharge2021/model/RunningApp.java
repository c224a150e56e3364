/*
 * Wraps an ApplicationInfo and resolves its display label on demand through the application
 * context's PackageManager. writeToParcel writes nothing. The no-argument constructor leaves info
 * and packageManager null, so getLabel then fails inside the try and returns null.
 */
package com.meldavel.quickbatterycharge2021.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

public final class RunningApp implements Parcelable
{
    private ActivityManager.RunningAppProcessInfo processInfo = null;

    public ApplicationInfo info = null;
    private PackageManager packageManager;
    private String label = null;

    public RunningApp()
    {

    }

    public RunningApp(Context context, ApplicationInfo appInfo)
    {
        info = appInfo;
        packageManager = context.getApplicationContext().getPackageManager();
    }

    public final String getLabel()
    {
        // The label is cached only after a successful load; a failure leaves it null, so each
        // later call tries again.
        if (label == null)
            try
            {
                label = info.loadLabel(packageManager).toString();
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }
        return label;
    }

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
