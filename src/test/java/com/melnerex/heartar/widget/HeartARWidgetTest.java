/*
 * Checks the home-screen widget against the measuring service: a newly placed widget shows the
 * last saved rate, and a tap starts the service, whose reports change the widget's icon and text.
 * The tap helper plays the phone's part by running the started service itself, and the report
 * helper gives the service's own thread time before flushing the main looper, where the widget
 * updates land. Each measuring test gives the phone a back camera first, feeds frames into the
 * service's camera, then sends a second start command, which ends the run.
 */
package com.melnerex.heartar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerex.heartar.Phone;
import com.melnerex.heartar.R;
import com.melnerex.heartar.activity.StatisticsActivity;
import com.melnerex.heartar.service.HeartARService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeartARWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Widgets created through this manager's shadow can be read back as real views.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);

    private static String rate(View widget) {
        return ((TextView) widget.findViewById(R.id.widgetT)).getText().toString();
    }

    private static int icon(View widget) {
        // Gives the resource id the shown drawable was built from, so icons compare as ids.
        return shadowOf(((ImageView) widget.findViewById(R.id.widgetB)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the widget and runs the service it starts, as the phone would. */
    private HeartARService tap(View widget) {
        widget.findViewById(R.id.widgetB).performClick();
        // Runs whatever the click posted to the main thread before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HeartARService.class.getName(), start.getComponent().getClassName());
        ServiceController<HeartARService> service = Robolectric.buildService(HeartARService.class, start);
        // Flags 0 and start id 1: the first start begins a measurement; a later start with id 2
        // ends it.
        return service.create().startCommand(0, 1).get();
    }

    /** Waits for the service's reports, which it sends every 300 ms from its own thread. */
    private static void report() throws InterruptedException {
        // One second spans more than three 300 ms reports, so at least one has been sent before
        // the looper runs.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsTheLastRate() {
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(HeartARWidget.class, R.layout.widget));
        // With no rate saved, the widget shows dashes and the start icon.
        assertEquals("---", rate(widget));
        assertEquals(R.drawable.start, icon(widget));

        HeartARService.saveWidgetLastRate(context, 72);
        // A widget placed after the save reads the saved 72 straight away.
        widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(HeartARWidget.class, R.layout.widget));
        assertEquals("72", rate(widget));
    }

    @Test
    public void tapMeasuresInTheBackgroundReportsStoresOnceThenOpensStatistics() throws Exception {
        // The service needs a back camera to measure, so one is added before the tap.
        Phone.addBackCamera();
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(HeartARWidget.class, R.layout.widget));
        HeartARService service = tap(widget);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        Phone.feed(service.mCamera, 8000, 800);
        report();
        assertEquals(R.drawable.second_7, icon(widget));
        assertEquals("75", rate(widget));

        Phone.feed(service.mCamera, 8000, 800);
        report();
        // After the second batch of frames the icon becomes the statistics icon, while the rate
        // stays 75.
        assertEquals(R.drawable.stats, icon(widget));
        assertEquals("75", rate(widget));
        report();
        // The extra report checks the result was stored just once: one row, and 75 saved as the
        // last rate.
        assertEquals(Collections.singletonList("75 0 0 0 "), Phone.rows());
        assertEquals(75, HeartARService.getWidgetLastRate(context));

        // A second start while running ends the run and opens StatisticsActivity because a rate
        // was stored.
        service.onStartCommand(new Intent(), 0, 2);
        assertEquals(StatisticsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(service.Running);
    }

    @Test
    public void lostFingertipReportsNoiseAndStoresNothing() throws Exception {
        Phone.addBackCamera();
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(HeartARWidget.class, R.layout.widget));
        HeartARService service = tap(widget);
        report();
        assertEquals(R.drawable.measure, icon(widget));

        // The second feed differs from the first, and the service then reports noise and never
        // shows a rate.
        Phone.feed(service.mCamera, 4000, 800);
        Phone.feed(service.mCamera, 2000, 120);
        report();
        assertEquals(R.drawable.noise, icon(widget));
        assertEquals("---", rate(widget));
        assertEquals(Collections.emptyList(), Phone.rows());

        service.onStartCommand(new Intent(), 0, 2);
        assertFalse(service.Running);
        // Nothing was stored, so ending this run opens no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
