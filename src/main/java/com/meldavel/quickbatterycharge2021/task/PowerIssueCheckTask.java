/*
 * Counts apps off the main thread and hands the number to Callback.onChecked on the main thread.
 * doInBackground first collects candidate names into an ordered set. It then keeps only those that
 * are not this app, are user apps and are not whitelisted. onPostExecute unboxes the count for the
 * callback.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Counts, off the main thread, the apps DoOptimizeActivity would stop: the same candidates by SDK
 * level and the same filter (not this app, user apps only, not whitelisted), each app once.
 */
public final class PowerIssueCheckTask extends AsyncTask
{
    private Context context;
    private Callback callback;

    public interface Callback
    {
        void onChecked(int totalIssues);
    }

    public PowerIssueCheckTask(Context context, Callback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        PackageManager packageManager = context.getPackageManager();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A set makes sure an app with several processes or services is counted once.
        // LinkedHashSet keeps the order in which names were first seen.
        Set<String> names = new LinkedHashSet<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses())
            {
                // Process names are used as package names here. A name with a suffix, such as
                // pkg:remote, fails getApplicationInfo and is skipped by the catch below.
                names.add(info.processName);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            // Integer.MAX_VALUE asks for every running service, and each service contributes its
            // package name.
            for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE))
            {
                names.add(info.service.getPackageName());
            }
        } else
        {
            // From Android O onward, every installed package that declares at least one service
            // counts as a candidate, whether or not it is running.
            for (PackageInfo info : packageManager.getInstalledPackages(PackageManager.GET_SERVICES))
            {
                if (info.services != null && info.services.length > 0)
                {
                    names.add(info.packageName);
                }
            }
        }
        int count = 0;
        for (String name : names)
        {
            try
            {
                ApplicationInfo info = packageManager.getApplicationInfo(name, 0);
                // contains is used rather than equals, so any name that includes this app's
                // package name is excluded, including its own sub-process names.
                if (!name.contains(context.getPackageName()) && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, name))
                {
                    count++;
                }
            } catch (PackageManager.NameNotFoundException e)
            {
                // A name that no longer resolves, such as an app removed in the meantime, is
                // logged and left out of the count.
                e.printStackTrace();
            }
        }
        return count;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        // This runs on the main thread, and the result is always the Integer returned by
        // doInBackground.
        callback.onChecked((Integer) result);
    }
}
