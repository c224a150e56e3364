/*
 * Registers fake installed apps in Robolectric's shadow package manager, and finds rows in a
 * displayed list by their name text. Each installed app gets a label, the given flags, one service
 * and a launcher activity. Scans that look at services, system flags or launcher entries therefore
 * all find it.
 */
package com.meldavel.quickbatterycharge2021;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test support: installs apps as the kill scans and app lists find them; finds list rows. */
public final class Apps {

    public static void install(String pkg, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Both source paths are set to a per-package path under /data/app; only the string is set,
        // and no file is written.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        // The single service, named pkg.Sync, is what makes the package count among apps with
        // services; HomeTest's power-issue count relies on it.
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = pkg + ".Sync";
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[]{service};
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable());
        // A pkg.Main activity with a MAIN/LAUNCHER filter lets launcher-intent queries return the
        // app.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The row of a list whose name view shows this text, or null. */
    public static View row(ViewGroup list, int nameId, String text) {
        // Only children currently attached to the list are searched, and the first exact text
        // match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null && name.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
