/*
 * Stops the background processes of other user-installed apps on a worker thread, picking
 * candidates by API level. Up to Android 5.0 it uses running processes, up to 7.1 running
 * services, and from 8.0 every installed package that declares a service, running or not. A
 * candidate is skipped when its name contains this app's package name, when DeviceUtils.isUserApp
 * rejects it or when DeviceUtils.containsItem lists it. Each killed app is published as a
 * one-element RunningApp array, and onPostExecute calls the listener when the scan ends.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;

import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.model.RunningApp;

import java.util.ArrayList;
import java.util.List;

public final class AppKillTask extends AsyncTask
{
    /**
     * Taken from the constructor's context; if it is null, scanAndKill returns at the first
     * candidate without killing anything.
     */
    private PackageManager packageManager;

    private Context context;
    private OnFinishedListener listener;
    private ActivityManager activityManager;

    public interface OnFinishedListener
    {
        void onFinished();
    }

    public AppKillTask(@NonNull Context context, OnFinishedListener listener)
    {
        this.context = context;
        this.listener = listener;
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }


    private ArrayList<RunningApp> scanAndKill()
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            // Android 5.0 and below
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos)
            {
                try
                {
                    if (this.packageManager == null)
                        return null;
                    String processName = processInfo.processName;
                    // The process name is used as a package name, so a process such as
                    // com.example.app:sync has no matching package, the lookup throws
                    // NameNotFoundException and the catch below skips it.
                    ApplicationInfo info = this.packageManager.getApplicationInfo(processName, 0);

                        // A substring test rather than equality, so with this app's package
                        // com.meldavel.quickbatterycharge2021 its process
                        // com.meldavel.quickbatterycharge2021:remote is excluded too.
                        if (!processName.contains(context.getPackageName()) && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, processName))
                        {
                            final RunningApp app = new RunningApp(context, info);
                            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
                            // permission and leaves foreground processes running.
                            activityManager.killBackgroundProcesses(app.info.packageName);
                            // The argument must be a RunningApp[] because onProgressUpdate casts
                            // the varargs array to that type; a bare app would arrive wrapped in
                            // an Object[] and the cast would throw.
                            publishProgress(new RunningApp[]{app});
                        }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            // 5.1 to 7.1
            List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            // The service list is uncapped, and a package running three services appears three
            // times, so it is killed and published up to three times.
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos)
            {
                try
                {
                    if (this.packageManager == null)
                        return null;
                    PackageInfo packageInfo = this.packageManager.getPackageInfo(serviceInfo.service.getPackageName(), PackageManager.GET_SERVICES);
                    if (packageInfo != null)
                    {
                        ApplicationInfo info = this.packageManager.getApplicationInfo(packageInfo.packageName, 0);

                            if (!packageInfo.packageName.contains(context.getPackageName()) && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, packageInfo.packageName))
                            {
                                final RunningApp app = new RunningApp(context, info);
                                activityManager.killBackgroundProcesses(app.info.packageName);

                                publishProgress(new RunningApp[]{app});
                            }

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            // 8.0 and above
            final PackageManager pm = context.getPackageManager();
            //get a list of installed apps.
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SERVICES);


            // GET_SERVICES fills packageInfo.services, which stays null for a package that
            // declares none; the check below relies on that.
            for (PackageInfo packageInfo : packages)
            {
                try
                {
                    if (this.packageManager == null)
                        return null;
                    ApplicationInfo info = this.packageManager.getApplicationInfo(packageInfo.packageName, 0);

                    if (packageInfo.services != null && packageInfo.services.length > 0 && !packageInfo.packageName.contains(context.getPackageName()) && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, packageInfo.packageName))
                    {
                        final RunningApp app = new RunningApp(context, info);
                        activityManager.killBackgroundProcesses(app.info.packageName);

                        publishProgress(new RunningApp[]{app});
                    }

                } catch (PackageManager.NameNotFoundException e1)
                {
                    // Only NameNotFoundException is caught in this branch, so any other exception
                    // leaves doInBackground.
                    e1.printStackTrace();
                }
            }

        }
        // Every path returns null, so onPostExecute never receives a list.
        return null;
    }


    @Override
    public final Object doInBackground(Object[] params)
    {
        return scanAndKill();
    }

    @Override
    public final void onPreExecute()
    {

    }


    @Override
    public final void onPostExecute(Object result)
    {
        if (listener != null)
            listener.onFinished();
    }


    @Override
    public final void onProgressUpdate(Object[] mProgress)
    {
        // The app is only passed to the superclass; this class shows nothing for it.
        RunningApp[] parms = (RunningApp[]) mProgress;
        super.onProgressUpdate(parms);
    }

}
