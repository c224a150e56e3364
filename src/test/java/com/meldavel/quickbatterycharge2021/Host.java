/*
 * Gives Robolectric's sticky broadcasts the copying behaviour of a device and builds the battery
 * broadcast that the tests send. copyStickyBroadcasts swaps the shadow instrumentation's
 * sticky-intent map for one that stores copies and hands out copies. Because it puts a new, empty
 * map in place of the old one, any sticky intent sent before the swap is lost, so it must run
 * before the first sticky send. batteryState builds the BATTERY_CHANGED intent that is then sent
 * sticky.
 */
package com.meldavel.quickbatterycharge2021;

import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's part that Robolectric leaves out. On a device every receiver gets its own copy of a
 * sticky broadcast (it crosses the binder), so BatteryStatusReceiver, which reuses the intent it
 * receives for its rebroadcast, leaves the sticky battery state as it was. Robolectric hands out
 * the stored object itself; this keeps a copy stored and hands out copies.
 */
final class Host {

    /**
     * Changes only the shadow of the current instrumentation, so it has to be called again in each
     * test environment that needs copies. The private stickyIntents field is set through
     * reflection.
     */
    static void copyStickyBroadcasts() throws Exception {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Field field = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
        field.setAccessible(true);
        field.set(instrumentation, new HashMap<String, Intent>() {
            @Override
            public Intent put(String action, Intent intent) {
                // Copying on the way in means that later edits to the sender's intent object
                // cannot change the stored state.
                return super.put(action, new Intent(intent));
            }

            @Override
            public Collection<Intent> values() {
                // Only reads through values() are copied, and every call makes new copies, so a
                // receiver that edits what it got changes only its own copy; get() still returns
                // the stored object.
                Collection<Intent> copies = new ArrayList<>();
                for (Intent intent : super.values()) {
                    copies.add(new Intent(intent));
                }
                return copies;
            }
        });
    }

    /** The sticky BATTERY_CHANGED broadcast of a battery in this state. */
    static Intent batteryState(int level, int voltage, int temperature, int status, int plugged) {
        // Scale is fixed at 100, so the level is the percentage directly: level 57 reads as 57%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }
}
