/*
 * Robolectric tests for the charge-history tab of HomeActivity. openHistory seeds the
 * ChargeNormal, ChargeHealthy and ChargeOver counts in AppPreferences before the activity exists,
 * then selects the tab. tap sends a single touch at a chosen angle into chartPie and reads the
 * share the screen then shows in tvCount. The tests check that the stored counts appear as text
 * and as slices, that tiny counts still get a tappable slice while reporting their true share,
 * that the pager's pages map to past days, and that leaving the tab leaves only HomeFragment in
 * the activity's fragment manager.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.activity.HomeActivity;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryTest {

    /**
     * Stores the three counts with a synchronous commit before HomeActivity is built, so the
     * screen reads them when it is created. It then switches to the navigation_gifts tab and idles
     * the looper, so the tab's fragment transaction and layout finish before the caller looks up
     * views.
     */
    private Activity openHistory(long normal, long healthy, long over) {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).editor.putLong("ChargeNormal", normal)
                .putLong("ChargeHealthy", healthy).putLong("ChargeOver", over).commit();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps the pie at this angle (degrees clockwise from 3 o'clock), 80% out, and returns tvCount. */
    private String tap(Activity home, double degrees) {
        View chart = home.findViewById(R.id.chartPie);
        // 0.4 of the shorter side is 80% of the distance from centre to edge. For a 400 by 400
        // chart r is 160, so a 90° tap lands at (200, 360), straight below the centre, since
        // screen y grows downward.
        float r = Math.min(chart.getWidth(), chart.getHeight()) * 0.4f;
        float x = chart.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(degrees));
        float y = chart.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(degrees));
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent; the chart reacts to that alone and updates tvCount
        // synchronously through its listener, so the text can be read straight after.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return ((TextView) home.findViewById(R.id.tvCount)).getText().toString();
    }

    /**
     * Formats the date with the default locale's date style so it can be compared with tvDate's
     * text; Calendar.add rolls across month and year boundaries.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return DateFormat.getDateInstance().format(calendar.getTime());
    }

    @Test
    public void showsStoredCountsAsSlicesAndPagesThroughDays() {
        Activity home = openHistory(3, 1, 0);
        assertEquals("3", ((TextView) home.findViewById(R.id.tvNormal)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tvHealthy)).getText().toString());
        // Slices 3 : 1 : minimum; normal covers the first 265 degrees, healthy the next 88.
        assertEquals("75%", tap(home, 90));
        // The 300° tap lands in the healthy slice: 1 of 4 charges is 25%.
        assertEquals("25%", tap(home, 300));
        ViewPager pager = home.findViewById(R.id.viewPager);
        TextView date = home.findViewById(R.id.tvDate);
        // The pager opens on today; page 0 is two days back and page 1 is yesterday, so pages run
        // oldest first. Changing the page updates tvDate without idling the looper.
        assertEquals(daysAgo(0), date.getText().toString());
        pager.setCurrentItem(0);
        assertEquals(daysAgo(2), date.getText().toString());
        pager.setCurrentItem(1);
        assertEquals(daysAgo(1), date.getText().toString());
    }

    /** The pages belong to the history screen: leaving it leaves only the new tab behind. */
    @Test
    public void pagesGoWithTheHistoryScreen() {
        Activity home = openHistory(1, 0, 0);
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_shop);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the activity manager's own fragments are listed, so a history page still registered
        // there would appear after the switch and raise the count above 1.
        List<Fragment> fragments = ((AppCompatActivity) home).getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof HomeFragment);
    }

    /** Counts 80, 1, 0 get slices 80, 2, 2; a tapped slice shows its count's share, not the slice's. */
    @Test
    public void smallCountsGetMinimumSliceButTrueShare() {
        Activity home = openHistory(80, 1, 0);
        // Counted from 3 o'clock, slices 80, 2 and 2 out of 84 span 0–342.9°, 342.9–351.4° and
        // 351.4–360°, so taps at 10°, 347° and 356° hit normal, healthy and over. The shown shares
        // use the counts, which total 81: 80/81 ≈ 98.8% shows as 99%, 1/81 ≈ 1.2% as 1%, and 0/81
        // as 0%.
        assertEquals("99%", tap(home, 10));
        assertEquals("1%", tap(home, 347));
        assertEquals("0%", tap(home, 356));
    }
}
