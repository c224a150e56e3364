/*
 * Checks the junk cleaner from scan to result. It places files on the fake external storage and
 * installs a package with a cache size, then waits for CleanActivity's scan and checks the order
 * of the groups. It selects groups and one child through the expandable list, presses clean, and
 * reads the size shown by CleanResultActivity. The test expects the System cache group to be
 * counted with no tap on it, and the unselected Large files group to be left alone.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.Apps;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.model.AppList;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs on a 1200dp-tall screen, so the list lays out more rows at once than at the default height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent folders and a file of exactly size bytes by setLength, without writing
     * any content; an existing file is resized.
     */
    private static File file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    @Test
    public void cleanDeletesSelectedJunkAndShowsSize() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = file(root, "old.apk", 3000);
        File download = file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "setup.zip", 5000);
        File notes = file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt", 1000);
        // 10 * 1024 * 1024 = 10485760 bytes, placed under Movies on external storage.
        File large = file(new File(root, "Movies"), "film.mp4", 10 * 1024 * 1024);
        PackageInfo cached = new PackageInfo();
        cached.packageName = "com.example.cached";
        cached.applicationInfo = new ApplicationInfo();
        cached.applicationInfo.packageName = cached.packageName;
        PackageStats stats = new PackageStats(cached.packageName);
        stats.cacheSize = 20000;
        // installPackage makes the package known to the package manager; addPackage with stats
        // attaches the 20000-byte cache that the scan is expected to count.
        shadowOf(app.getPackageManager()).installPackage(cached);
        shadowOf(app.getPackageManager()).addPackage(cached, stats);
        shadowOf(app.getPackageManager()).setApplicationIcon(cached.packageName, new ColorDrawable());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // Polls for up to 1000 rounds: each round idles the main looper to run posted results,
        // then sleeps 10 ms of real time. The loop stops once scanFinished is set.
        for (int i = 0; i < 1000 && !activity.scanFinished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> titles = new ArrayList<>();
        for (AppList group : activity.groups) {
            titles.add(group.title);
        }
        // Group index 0 below relies on Obsolete APKs coming first in this order.
        assertEquals(Arrays.asList("Obsolete APKs", "System cache", "Downloaded files", "Large files"), titles);
        ViewGroup list = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // The list reuses the "Large files" header for the first group: its box checks that group.
        View header = Apps.row(list, R.id.item_header_name, "Large files");
        ((ExpandableListView) list).getExpandableListAdapter().getGroupView(0, true, header, list).findViewById(R.id.ckHeader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks a single child first, so the header tap that follows has to count setup.zip once,
        // not twice.
        Apps.row(list, R.id.tvName, "setup.zip").findViewById(R.id.ckItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking the group after one of its children counts that child once.
        Apps.row(list, R.id.item_header_name, "Downloaded files").findViewById(R.id.ckHeader).performClick();
        // The asserts right after expect the deletion to be finished by the time performClick
        // returns.
        activity.findViewById(R.id.btnCleanUp).performClick();

        assertFalse(apk.exists());
        assertFalse(download.exists());
        assertFalse(notes.exists());
        // Large files was never selected, so the movie file stays.
        assertTrue(large.exists());
        // The result screen is built from the intent that the clean started, so it shows the same
        // total.
        Intent next = shadowOf(app).getNextStartedActivity();
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class, next).setup().get();
        // 29000 = 3000 (APK) + 5000 + 1000 (downloads) + 20000 (package cache). Formatting through
        // formatBytes keeps this check independent of the units it picks.
        assertEquals(DeviceUtils.formatBytes(29000) + " cleaned",
                ((TextView) result.findViewById(R.id.tv_optimized_info)).getText().toString());
    }
}
