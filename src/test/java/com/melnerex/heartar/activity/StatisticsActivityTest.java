/*
 * Checks StatisticsActivity's charts against measures stored through Phone at chosen ages. Without
 * premium only the pulse chart shows; with it the flag and condition charts appear too. Native
 * graphics lets the screen really be drawn, and lock makes premium unowned after each test.
 */
package com.melnerex.heartar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.Phone;
import com.melnerex.heartar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import chartdata.BandDataSet;
import chartdata.BarChartConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsActivityTest {

    @After
    public void lock() {
        BillingClient.setOwned(HeartAR.PREMIUM, false);
    }

    /**
     * The chart view is the container's first child, and its config field is read by reflection.
     */
    private static BarChartConfig chart(StatisticsActivity activity, int container) {
        ViewGroup group = activity.findViewById(container);
        return ReflectionHelpers.getField(group.getChildAt(0), "config");
    }

    @Test
    public void opensOnLatestThenChartsEachRange() {
        Phone.store(400, 60, false, "");
        Phone.store(200, 65, false, "");
        Phone.store(20, 70, false, "");
        Phone.store(3, 80, false, "");
        Phone.store(0, 90, false, "");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // The screen opens on the latest measure alone, 90 from today.
        assertArrayEquals(new float[]{90}, chart(activity, R.id.layoutGraphView).dataSet.max, 0);

        int[] ranges = {R.id.Week, R.id.Month, R.id.Year, R.id.Total};
        // Week takes the measures 3 and 0 days old, Month adds the 20-day one, Year the 200-day
        // one, and Total the 400-day one too.
        float[][] shown = {{80, 90}, {70, 80, 90}, {65, 70, 80, 90}, {60, 65, 70, 80, 90}};
        for (int i = 0; i < ranges.length; i++) {
            activity.findViewById(ranges[i]).performClick();
            assertArrayEquals(shown[i], chart(activity, R.id.layoutGraphView).dataSet.max, 0);
        }
        // Total has one label per measure, five here.
        assertEquals(5, chart(activity, R.id.layoutGraphView).labels.length);
        // Without premium the first premium chart stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.GraphView1).getVisibility());
    }

    @Test
    public void premiumChartsFlagsAndConditions() {
        BillingClient.setOwned(HeartAR.PREMIUM, true);
        Phone.store(4, 70, false, "normal");
        Phone.store(3, 110, false, "caution");
        Phone.store(2, 50, true, "danger");
        Phone.store(1, 72, false, "");
        Phone.store(0, 75, false, "unknown");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        activity.findViewById(R.id.Total).performClick();

        for (int graph : new int[]{R.id.GraphView1, R.id.GraphView2, R.id.GraphView3, R.id.GraphView4}) {
            assertEquals(View.VISIBLE, activity.findViewById(graph).getVisibility());
        }
        // The first premium chart holds each measure's arrhythmia flag: only the third, stored
        // with it, is 1.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0}, chart(activity, R.id.GraphView1).dataSet.max, 0);
        // Conditions map normal to 0.5, caution to 0.75, danger to 1, an empty state to -1 and
        // unknown to 0.5.
        assertArrayEquals(new float[]{0.5f, 0.75f, 1, -1, 0.5f}, ((BandDataSet) chart(activity, R.id.GraphView4).dataSet).condition, 0);

        // The screen is drawn into a bitmap twice, two seconds of looper apart; nothing is
        // asserted, so the test fails only if drawing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.draw(new Canvas(picture));
    }

    @Test
    public void noDataShowsToast() {
        Robolectric.buildActivity(StatisticsActivity.class).setup();
        // With nothing stored, the screen says so in a toast.
        assertEquals("Saved data not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomNavigationOpensScreensAndGatesCheckUp() {
        // Check-up appears twice: without premium it opens the purchase screen, and with premium,
        // owned only on the last pass, it opens the check-up.
        int[] items = {R.id.bottom_nav_rate, R.id.bottom_nav_help, R.id.bottom_nav_checkup, R.id.bottom_nav_checkup};
        Class<?>[] opened = {HeartBeatActivity.class, HelpActivity.class, IAPActivity.class, CheckUpActivity.class};
        for (int i = 0; i < items.length; i++) {
            BillingClient.setOwned(HeartAR.PREMIUM, i == 3);
            StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
            activity.findViewById(items[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Without premium the statistics stay under the purchase screen.
            assertEquals(i != 2, activity.isFinishing());
        }
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Home finishes the screen.
        activity.findViewById(R.id.bottom_nav_home).performClick();
        assertTrue(activity.isFinishing());
    }
}
