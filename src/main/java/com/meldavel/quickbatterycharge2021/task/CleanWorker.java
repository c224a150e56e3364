/*
 * Runs one background cache-clearing request. The constructor keeps the PackageManager, and
 * doInBackground makes a single reflective call with no observer and returns null, so there is no
 * result to deliver.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

/**
 * Clears every app's cache through the hidden PackageManager.freeStorageAndNotify, found by
 * reflection. Asking for Long.MAX_VALUE bytes makes the system drop all caches it can.
 */
public final class CleanWorker extends AsyncTask
{
    private PackageManager packageManager;

    public interface CleanCallback
    {
    }

    public CleanWorker(Context context, CleanCallback callback)
    {
        packageManager = context.getPackageManager();
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        try
        {
            // The method is looked up by name and parameter types at run time. If it is missing or
            // the call is refused, the exception is caught and logged, and the task still finishes
            // normally.
            packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class)
                    .invoke(packageManager, Long.MAX_VALUE, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
