/*
 * Stops the background processes of other user-installed apps on a worker thread and shows each
 * app's name in a status TextView. Candidates depend on API level: running processes up to Android
 * 5.0, running services up to 7.1, and from 8.0 every installed package declaring a service. Apps
 * whose name contains this app's package name, that DeviceUtils.isUserApp rejects or that
 * DeviceUtils.containsItem lists are skipped. After each kill the worker publishes the app, which
 * onProgressUpdate turns into a label, then sleeps 150 ms. onPostExecute calls the listener when
 * the scan ends.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.model.RunningApp;

import java.util.ArrayList;
import java.util.List;

public final class ProcessScanTask extends AsyncTask
{
    private PackageManager packageManager;
    /**
     * Package-private, and written only from onProgressUpdate on the UI thread.
     */
    TextView statusText;

    private Context context;
    private OnFinishedListener listener;
    private ActivityManager activityManager;

    public interface OnFinishedListener
    {
        void onFinished();
    }

    public ProcessScanTask(@NonNull Context context, TextView statusText, OnFinishedListener listener)
    {
        this.context = context;
        this.listener = listener;
        packageManager = context.getPackageManager();
        this.statusText = statusText;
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
                    // A null PackageManager ends the scan with nothing killed.
                    if (this.packageManager == null)
                        return null;
                    String processName = processInfo.processName;
                    // A process named like com.example.app:sync is not a package, so this lookup
                    // throws and the catch below skips it.
                    ApplicationInfo info = this.packageManager.getApplicationInfo(processName, 0);

                        // With this app's package com.meldavel.quickbatterycharge2021, the
                        // substring test also excludes its process
                        // com.meldavel.quickbatterycharge2021:remote.
                        if (!processName.contains(context.getPackageName()) && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, processName))
                        {
                            final RunningApp app = new RunningApp(context, info);
                            activityManager.killBackgroundProcesses(app.info.packageName);

                            // Wrapped in a RunningApp[] so the cast in onProgressUpdate succeeds;
                            // a bare app would arrive inside an Object[].
                            publishProgress(new RunningApp[]{app});
                            try
                            {
                                // The pause is 150 ms per killed app, so ten kills add about 1.5 s
                                // before onPostExecute; an interruption is only logged and the
                                // loop carries on.
                                Thread.sleep(150);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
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
            // The service list is uncapped, and a package running several services appears once
            // per service, so it can be killed, shown and delayed several times.
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos)
            {
                try
                {
                    if (this.packageManager == null)
                        return null;
                    PackageInfo packageInfo = packageManager.getPackageInfo(serviceInfo.service.getPackageName(), PackageManager.GET_SERVICES);
                    if (packageInfo != null)
                    {
                        ApplicationInfo info = this.packageManager.getApplicationInfo(packageInfo.packageName, 0);

                            if (!packageInfo.packageName.contains(context.getPackageName()) && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, packageInfo.packageName))
                            {
                                final RunningApp app = new RunningApp(context, info);
                                activityManager.killBackgroundProcesses(app.info.packageName);

                                publishProgress(new RunningApp[]{app});
                                try
                                {
                                    Thread.sleep(150);
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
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


            // GET_SERVICES leaves services null for packages that declare none, so only packages
            // that declare a service become candidates here, whether running or not.
            for (PackageInfo packageInfo : packages)
            {
                try
                {
                    if (this.packageManager == null)
                        return null;
                    ApplicationInfo info = this.packageManager.getApplicationInfo(packageInfo.packageName, 0);

                    if (packageInfo.services != null && packageInfo.services.length > 0 && !packageInfo.packageName.contains(context.getPackageName()) && info != null && DeviceUtils.isUserApp(info) && !DeviceUtils.containsItem(context, packageInfo.packageName))
                    {
                        final RunningApp app = new RunningApp(context, info);
                        activityManager.killBackgroundProcesses(app.info.packageName);

                        publishProgress(new RunningApp[]{app});
                        try
                        {
                            Thread.sleep(150);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }

                } catch (PackageManager.NameNotFoundException e1)
                {
                    // Only NameNotFoundException is caught here, so any other exception leaves
                    // doInBackground.
                    e1.printStackTrace();
                }
            }

        }
        // Always null; onPostExecute ignores the result.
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
        RunningApp[] parms = (RunningApp[]) mProgress;
        super.onProgressUpdate(parms);
        RunningApp p = parms[0];
        // getLabel may load the label from PackageManager here on the UI thread; after the scan,
        // the last app's name stays on screen.
        statusText.setText(context.getString(R.string.pc_scanning) + ": " + p.getLabel());
    }

}
