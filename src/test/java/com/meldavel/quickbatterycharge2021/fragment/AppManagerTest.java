/*
 * Robolectric tests for AppManagerFragment's app list. Installed apps are loaded away from the
 * main thread and progressBar shows until the load ends. Apps without FLAG_SYSTEM go into group 0
 * and system apps into group 1. One test holds Robolectric's package-manager lock so that a load
 * can only end after the fragment is removed, and checks that the result is dropped. The other
 * test checks the grouping, that reattaching reloads without duplicating groups, and that the
 * uninstall button's result-based request removes the app's row on RESULT_OK. awaitLoad must
 * follow each attach, since groups are filled asynchronously.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.meldavel.quickbatterycharge2021.Apps;
import com.meldavel.quickbatterycharge2021.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Reduces apps to their package names, in list order, so the tests can check membership with
     * contains on plain strings.
     */
    private static List<String> packages(List<ApplicationInfo> apps) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            names.add(app.packageName);
        }
        return names;
    }

    /**
     * Polls until the fragment hides progressBar, which the tests take as the end of a load. Each
     * round sleeps 10 ms of real time so the loader thread can run, then advances the main looper
     * 100 ms so results it posted are delivered. After 500 rounds (about 5 s of sleeping) it
     * returns without failing, leaving the caller's assertions to catch a load that never ended.
     */
    private static void awaitLoad(AppManagerFragment fragment) throws Exception {
        for (int i = 0; i < 500 && fragment.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void loadEndingAfterTheScreenIsGoneIsDropped() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppManagerFragment fragment = new AppManagerFragment();
        // Robolectric's package manager lock holds the loader thread until the screen is gone.
        Field lock = ShadowPackageManager.class.getDeclaredField("lock");
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        lock.setAccessible(true);
        // Add and remove both happen while the lock is held, so the fragment's view is torn down
        // before its loader can finish reading packages.
        synchronized (lock.get(null)) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        // Once the lock is released the loader finishes late: the real sleep lets that thread
        // complete, and the looper idle delivers whatever it posted. Empty groups show that the
        // result was discarded rather than applied to a fragment without a screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fragment.groups.isEmpty());
    }

    @Test
    public void groupsAppsAndUninstallRemovesRow() throws Exception {
        // One app with no flags and one with FLAG_SYSTEM, so each of the two groups should get
        // exactly one of them.
        Apps.install("com.example.notes", "Notes", 0);
        Apps.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppManagerFragment fragment = new AppManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitLoad(fragment);
        // Group 0 holds apps without FLAG_SYSTEM and group 1 those with it; each package must
        // appear in its own group only.
        assertTrue(packages(fragment.groups.get(0).apps).contains("com.example.notes"));
        assertFalse(packages(fragment.groups.get(0).apps).contains("com.android.phone"));
        assertTrue(packages(fragment.groups.get(1).apps).contains("com.android.phone"));
        assertFalse(packages(fragment.groups.get(1).apps).contains("com.example.notes"));

        // A new view of the same fragment lists the two groups once.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Attaching again builds a new view and starts a new load; a size of 2 rather than 4 shows
        // that the reload replaces the groups instead of appending to them.
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        awaitLoad(fragment);
        assertEquals(2, fragment.groups.size());

        // The row is found by its tvName text; its uninstall button must start a request for
        // result rather than a plain activity.
        Apps.row(fragment.expandableList, R.id.tvName, "Notes").findViewById(R.id.btnUninstall).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        // Returning RESULT_OK for that same intent, then idling the looper, lets the fragment
        // handle the result and refresh its list.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both the data and the on-screen row must be gone; row returning null means no row with
        // that name is left.
        assertFalse(packages(fragment.groups.get(0).apps).contains("com.example.notes"));
        assertNull(Apps.row(fragment.expandableList, R.id.tvName, "Notes"));
    }
}
