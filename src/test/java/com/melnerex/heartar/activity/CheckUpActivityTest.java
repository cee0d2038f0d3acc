/*
 * Runs CheckUpActivity under Robolectric through whole check-ups. start makes premium owned, adds
 * the back camera, brings the preview surface up by hand and clicks start. Phone.feed then pulses
 * the fingertip on the phone's clock, and the main looper is idled before the graph, verdict
 * icons, torch and stored rows are read. leave destroys the activity, so each test must have
 * called start before it ends.
 */
package com.melnerex.heartar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.jjoe64.graphview.GraphView;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.Phone;
import com.melnerex.heartar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import chartdata.BandDataSet;
import chartdata.BarChartConfig;
import heartrate.camera.HeartRateCameraView;

@RunWith(RobolectricTestRunner.class)
public class CheckUpActivityTest {

    /** The phone's clock when the last test ended: the view keeps its times from one measure to the next. */
    private static long clock;

    private ActivityController<CheckUpActivity> controller;

    /**
     * Before each test the phone's clock is moved on by the time the last test ended at; the field
     * is zero before the first test.
     */
    @Before
    public void clockRunsOn() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock));
    }

    @After
    public void leave() {
        clock = SystemClock.uptimeMillis();
        controller.destroy();
        BillingClient.setOwned(HeartAR.PREMIUM, false);
    }

    private CheckUpActivity start() {
        // Premium and the back camera are set before the activity is built, because setup runs its
        // creation, start and resume at once.
        BillingClient.setOwned(HeartAR.PREMIUM, true);
        Phone.addBackCamera();
        controller = Robolectric.buildActivity(CheckUpActivity.class).setup();
        // The preview's surface comes up, as the phone brings it.
        HeartRateCameraView preview = (HeartRateCameraView) ((FrameLayout) controller.get().findViewById(R.id.previewFrame)).getChildAt(0);
        // The view's own holder is passed in, created first and then sized 96 by 96, the order the
        // surface callbacks come in on a phone.
        preview.surfaceCreated(preview.holder);
        preview.surfaceChanged(preview.holder, 0, 96, 96);
        controller.get().findViewById(R.id.startmain).performClick();
        return controller.get();
    }

    /** The verdict icons of arrhythmia, tachycardia, bradycardia and condition. */
    private static int[] verdict(CheckUpActivity activity) {
        int[] views = {R.id.arrhythmia, R.id.tachycardia, R.id.bradycardia, R.id.condition};
        int[] icons = new int[views.length];
        for (int i = 0; i < views.length; i++) {
            // Index 1 of the compound drawables is the top one; each icon is compared by the
            // resource it was made from.
            icons[i] = shadowOf(((TextView) activity.findViewById(views[i])).getCompoundDrawables()[1]).getCreatedFromResId();
        }
        return icons;
    }

    @Test
    public void measurePlotsEndsByItselfAndStoresItsVerdict() {
        CheckUpActivity activity = start();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CheckUpActivity.camera.getParameters().getFlashMode());
        // 800 ms beats are 75 a minute; 10 s at one frame per 20 ms is 500 frames.
        Phone.feed(CheckUpActivity.camera, 10_000, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((GraphView) activity.findViewById(R.id.graph)).getSeries().get(0).getHighestValueX() > 100);

        // 21 s more makes 31 s in all, past the 30 s measure, so it ends by itself: torch off and
        // the button back to start.
        Phone.feed(CheckUpActivity.camera, 21_000, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CheckUpActivity.camera.getParameters().getFlashMode());
        assertEquals(activity.getString(R.string.b_start), CheckUpActivity.startButton.getText().toString());
        assertTrue(Arrays.equals(new int[]{R.drawable.checkup_ok, R.drawable.checkup_ok, R.drawable.checkup_ok, R.drawable.condition_ok}, verdict(activity)));
        assertEquals(1, Phone.rows().size());
        // About 37 intervals of 800 ms fit in 30 s; twice that puts the pulse in the seventies,
        // with no flag and the state normal.
        assertTrue(Phone.rows().get(0).matches("7[0-9] 0 0 0 normal"));

        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        ViewGroup condition = statistics.findViewById(R.id.GraphView4);
        assertArrayEquals(new float[]{0.5f}, ((BandDataSet) ((BarChartConfig) ReflectionHelpers.getField(condition.getChildAt(0), "config")).dataSet).condition, 0);
    }

    @Test
    public void verdictsOfFastSlowAndUnevenRhythms() {
        // The fast rhythm follows the slow one, whose last interval must not count in it; last, a
        // fingertip whose pulse doesn't show: no beat in the 30 s.
        long[][] rhythms = {{400, 400, 1600}, {2400}, {500}, {Long.MAX_VALUE}};
        int ok = R.drawable.checkup_ok, ko = R.drawable.checkup_ko;
        int[][] icons = {{ko, ok, ok, R.drawable.condition_ko}, {ok, ok, ko, R.drawable.condition_pok}, {ok, ko, ok, R.drawable.condition_pok}, {ok, ok, ko, R.drawable.condition_pok}};
        // Twice the beat intervals of the 30 s, then the flags and the state.
        String[] rows = {"7[0-9] 1 0 0 danger", "2[0-9] 0 0 1 caution", "11[0-9] 0 1 0 caution", "0 0 0 1 caution"};
        // Traced: 400, 400, 1600 is uneven, so arrhythmia is flagged; 2400 ms beats give about 12
        // intervals, a pulse in the twenties and bradycardia. With Long.MAX_VALUE the phase never
        // passes its one period, and 80 times the phase divided by that period is 0, so brightness
        // stays at 100 and no beat shows.
        for (int i = 0; i < rhythms.length; i++) {
            if (i > 0) {
                // The previous measure's activity is destroyed before the next one starts; leave
                // destroys the last one.
                controller.destroy();
            }
            CheckUpActivity activity = start();
            Phone.feed(CheckUpActivity.camera, 31_000, rhythms[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Arrays.equals(icons[i], verdict(activity)));
            // Rows pile up across the loop, oldest first, so the i-th row belongs to the i-th
            // rhythm.
            assertTrue(Phone.rows().get(i).matches(rows[i]));
        }
    }

    @Test
    public void stopDuringMeasureStoresNothing() {
        CheckUpActivity activity = start();
        Phone.feed(CheckUpActivity.camera, 10_000, 800);
        // The second click on start stops the measure after 10 s; the 21 s that follow reach past
        // where it would have ended by itself, yet nothing is stored.
        activity.findViewById(R.id.startmain).performClick();
        Phone.feed(CheckUpActivity.camera, 21_000, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.b_start), CheckUpActivity.startButton.getText().toString());
        assertEquals(Collections.emptyList(), Phone.rows());
    }
}
