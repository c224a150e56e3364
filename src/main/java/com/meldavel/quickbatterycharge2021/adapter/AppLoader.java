/*
 * Loads installed applications on a low-priority background thread, keeps only those that have a
 * launch intent, stores them in apps and hands the same list to an optional listener. The listener
 * runs on that worker thread, so any UI work in it has to be posted to the main thread.
 */
package com.meldavel.quickbatterycharge2021.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class AppLoader {
    List<ApplicationInfo> apps = new ArrayList<>();

    public interface AppLoadListener {
        void onAppsLoaded(List<ApplicationInfo> list);
    }

    /**
     * Asks the package manager for each package's launch intent. An exception for one package is
     * printed and that package is skipped.
     */
    static List<ApplicationInfo> filterLaunchable(Context context, List<ApplicationInfo> list) {
        List<ApplicationInfo> arrayList = new ArrayList<>();
        for (ApplicationInfo applicationInfo : list) {
            try {
                if (context.getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                    arrayList.add(applicationInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    public final void loadApps(final Context context, final AppLoadListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                apps = filterLaunchable(context, context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA));
                if (listener != null) {
                    listener.onAppsLoaded(apps);
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
