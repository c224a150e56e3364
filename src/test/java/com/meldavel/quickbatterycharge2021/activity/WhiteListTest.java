/*
 * Covers the whitelist feature. The add screen lists only user apps that are not yet whitelisted
 * and refuses an empty selection. The list screen removes entries, and AppKillTask skips
 * whitelisted packages. Overlapping loads add no duplicate rows. WhiteListStore and DeviceUtils
 * keep their storage and user-app rules. openAdd waits for the add screen's loader thread;
 * killedBy runs a kill task and reads what the shadow ActivityManager last stopped.
 */
package com.meldavel.quickbatterycharge2021.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.quickbatterycharge2021.Apps;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.task.AppKillTask;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.utils.WhiteListStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The add screen once its app loader thread has delivered. */
    private WhiteListAddActivity openAdd() throws Exception {
        WhiteListAddActivity add = Robolectric.buildActivity(WhiteListAddActivity.class).setup().get();
        // Polls for up to 500 rounds: each round sleeps 10 ms of real time and advances 100 ms of
        // fake time. It stops once either the list panel or the empty view is shown, and returns
        // the screen as it is if neither appears.
        for (int i = 0; i < 500 && add.addPanel.getVisibility() != View.VISIBLE && add.emptyView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return add;
    }

    /**
     * Idles first so that pending adapter binds run, then searches the container's first child for
     * a row whose tvName text matches the label; the tests expect null when there is no such row.
     */
    private static View row(ViewGroup container, String label) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Apps.row((ViewGroup) container.getChildAt(0), R.id.tvName, label);
    }

    /**
     * Relies on the inline executor set by the calling test, so the background step runs inside
     * execute() and the idle delivers the rest. The shadow keeps only the last package killed in
     * this test.
     */
    private String killedBy(AppKillTask task) {
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void addedAppIsListedSkippedAndRemovable() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Apps.install("com.example.notes", "Notes", 0);
        Apps.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        WhiteListAddActivity add = openAdd();
        // Pressing add with nothing checked is expected to show a toast and leave the screen open.
        add.findViewById(R.id.btnAddWhiteListAdd).performClick();
        assertEquals(app.getString(R.string.select_atleast_one_app), ShadowToast.getTextOfLatestToast());
        // The system app Phone is expected to get no row.
        assertNull(row(add.listContainer, "Phone"));
        row(add.listContainer, "Notes").findViewById(R.id.checkboxAddItem).performClick();
        add.findViewById(R.id.btnAddWhiteListAdd).performClick();
        assertEquals(Arrays.asList("com.example.notes"), WhiteListStore.getWhiteList(app));
        assertTrue(add.isFinishing());

        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        View listed = row((ViewGroup) list.findViewById(R.id.recyclerViewWhiteList), "Notes");
        // Notes is whitelisted, so the task is expected to stop nothing and the shadow still
        // reports null.
        assertNull(killedBy(new AppKillTask(app, null)));
        // A new add screen no longer offers an app that is already whitelisted.
        assertNull(row(openAdd().listContainer, "Notes"));

        // Removal empties the list; Notes can then be killed and added again.
        listed.findViewById(R.id.btnRemove).performClick();
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals("com.example.notes", killedBy(new AppKillTask(app, null)));
        assertNotNull(row(openAdd().listContainer, "Notes"));
    }

    @Test
    public void overlappingLoadsListEachAppOnce() throws Exception {
        // Collects the loads instead of running them, so that pause and resume can queue a second
        // load before either one delivers.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Apps.install("com.example.notes", "Notes", 0);
        WhiteListStore.saveWhiteList(app, new ArrayList<>(Arrays.asList("com.example.notes")));
        ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(WhiteListActivity.class).setup();
        controller.pause().resume();
        // Running both loads only now makes their results overlap; the screen must still end up
        // with one entry, not two.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().appList.size());
    }

    @Test
    public void whiteListStoreAndUserAppRules() {
        // With nothing saved yet the store reads null, and containsItem is false; a saved empty
        // list reads back empty, not null.
        assertNull(WhiteListStore.getWhiteList(app));
        assertFalse(DeviceUtils.containsItem(app, "a.b"));
        WhiteListStore.saveWhiteList(app, new ArrayList<String>());
        assertTrue(WhiteListStore.getWhiteList(app).isEmpty());
        // Entries are read back in the order they were saved.
        WhiteListStore.saveWhiteList(app, new ArrayList<>(Arrays.asList("a.b", "c.d")));
        assertEquals(Arrays.asList("a.b", "c.d"), WhiteListStore.getWhiteList(app));
        assertTrue(DeviceUtils.containsItem(app, "c.d"));

        // A blank ApplicationInfo has flags 0, so it counts as a user app; the system flag alone,
        // or the updated-system flag alone, makes it not one.
        ApplicationInfo info = new ApplicationInfo();
        assertTrue(DeviceUtils.isUserApp(info));
        info.flags = ApplicationInfo.FLAG_SYSTEM;
        assertFalse(DeviceUtils.isUserApp(info));
        info.flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        assertFalse(DeviceUtils.isUserApp(info));
    }
}
