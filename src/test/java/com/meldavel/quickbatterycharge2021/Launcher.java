/*
 * Runs one launch of the app the way a launcher and a device would. It seeds the sticky battery
 * state, starts the launcher activity, then replays every activity and service the app asks to
 * start, idling the main looper in fake time between steps so that posted and delayed work runs.
 * Every activity built is kept in started. At the end, those still open are drawn again, so each
 * PNG shows a screen's state after all later work. Every screenshot renders the decor view at a
 * fixed 480x900.
 */
package com.meldavel.quickbatterycharge2021;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as the host: does what a launcher and the device would do and
 * writes a PNG of each screen it reached to target/screens/. Run by the README's start command;
 * its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Activities in the order they were built; read once at the end to take a new screenshot of
     * the ones still open.
     */
    private final List<Activity> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must come before the sticky send below, because it replaces the sticky store with an
        // empty one.
        Host.copyStickyBroadcasts();
        // A battery at 57 of a scale of 100, 4012 mV and 31.2 °C (tenths of a degree), charging on
        // AC.
        app.sendStickyBroadcast(Host.batteryState(57, 4012, 312, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_AC));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first launcher match and throws if the package declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // An explicit component is needed, because start(Intent) reads getComponent() and would
        // throw on an implicit intent.
        main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        // Advances three seconds of fake time, so that delayed posts run and may queue the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next;
        // Drains the queue of started activities. Each start can queue more, and the loop ends
        // only when the queue is empty.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Services run only after all activities. Each one is created and then given one start
        // command, with flags 0 and start id 1.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("Started service " + next.getComponent().getClassName());
            Robolectric.buildService(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Service.class), next).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Takes a new screenshot of each open activity; it overwrites the first PNG, which has the
        // same file name.
        for (Activity activity : started) {
            if (!activity.isFinishing()) {
                screenshot(activity);
            }
        }
    }

    private void start(Intent intent) throws Exception {
        // Needs an explicit intent: getComponent() is null otherwise and this line throws.
        String name = intent.getComponent().getClassName();
        System.out.println("Started activity " + name);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the first screenshot shows the screen as it first appears.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        started.add(activity);
        screenshot(activity);
    }

    static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out at exactly 480x900, so the decor view's size matches the bitmap
        // before draw().
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 900);
        Bitmap bitmap = Bitmap.createBitmap(480, 900, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by the activity's simple class name, so a later screenshot of the same class
        // overwrites the earlier one.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file);
    }
}
