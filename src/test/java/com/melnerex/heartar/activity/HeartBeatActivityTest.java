/*
 * Runs HeartBeatActivity under Robolectric with native graphics, so the drawn graph and the saved
 * picture hold real pixels. startMeasure adds the back camera, builds the activity, lists the
 * torch on the camera the activity opened and clicks start. Phone.feed then delivers pulsing
 * frames, and the rate text, countdown image, torch mode, beep, widget, stored rows and saved
 * picture are read back.
 */
package com.melnerex.heartar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.Phone;
import com.melnerex.heartar.R;
import com.melnerex.heartar.widget.HeartARWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartBeatActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The torch is listed on the camera that setup opened, before the start click turns it on.
     */
    private HeartBeatActivity startMeasure() {
        Phone.addBackCamera();
        HeartBeatActivity activity = Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
        Phone.addTorch(activity.camera);
        activity.findViewById(R.id.startmain).performClick();
        return activity;
    }

    /**
     * The rate text is the first child of the bpm group.
     */
    private static String shown(HeartBeatActivity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.bpm)).getChildAt(0)).getText().toString();
    }

    /**
     * The countdown's digit is compared by the resource its drawable was made from.
     */
    private static int countdown(HeartBeatActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.time)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void measureShowsRateBeepsDrawsCountsDownAndTellsWidget() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // A widget of the app's provider is placed first, so the end of the measure has one to
        // update.
        int widget = shadowOf(widgets).createWidget(HeartARWidget.class, R.layout.widget);
        HeartBeatActivity activity = startMeasure();
        Camera camera = activity.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The graph's own thread takes the clock every 100 ms and draws what the beats queued since.
        Phone.feed(camera, 3000, 800);
        // The sleeps are real time, giving the graph's thread about three of its 100 ms turns
        // after each feed.
        Thread.sleep(300);
        Phone.feed(camera, 3000, 800);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // 60000 ms divided by 800 ms a beat gives 75 a minute; the rate fills three places, as
        // "---" does when there is none.
        assertEquals("Heart rate:  75", shown(activity));
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.sound_rate));
        // After 6 s of frames the countdown shows 9.
        assertEquals(R.drawable.second_9, countdown(activity));
        Bitmap graph = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgGraph)).getDrawable()).getBitmap();
        boolean beatDrawn = false;
        for (int x = 0; x < graph.getWidth(); x++) {
            // Row 5 is compared with the bottom-left pixel, taken as the background; any different
            // pixel means the trace reached near the top.
            beatDrawn |= graph.getPixel(x, 5) != graph.getPixel(0, graph.getHeight() - 1);
        }
        assertTrue(beatDrawn);

        // 10 s more, 16 s in all, ends the measure: countdown at 0, button back to start, torch
        // off, and the widget showing the rate.
        Phone.feed(camera, 10000, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.second_0, countdown(activity));
        assertEquals(context.getString(R.string.b_start), activity.startButton.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals("75", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgetT)).getText().toString());
        activity.finish();
    }

    @Test
    public void cameraOpensOnceGrantedAndAgainAfterLeaving() {
        Phone.addBackCamera();
        // Setup runs with the camera permission refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<HeartBeatActivity> controller = Robolectric.buildActivity(HeartBeatActivity.class).setup();
        HeartBeatActivity activity = controller.get();
        // The system's permission dialog pauses the screen; the user grants the camera there.
        controller.pause();
        // The permission is granted while the screen is paused; the resume that follows is where
        // the camera must open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.resume();
        // Leaving the app takes the preview's surface away; then the user comes back.
        controller.pause().stop();
        // The activity's surface callback is called by hand with the preview's own holder.
        activity.surfaceDestroyed(((SurfaceView) ((ViewGroup) activity.findViewById(R.id.previewFrame)).getChildAt(0)).getHolder());
        controller.restart().resume();

        // activity.camera is read only now, after the return, so the torch goes on the camera
        // opened last.
        Phone.addTorch(activity.camera);
        activity.findViewById(R.id.startmain).performClick();
        Phone.feed(activity.camera, 4000, 800);
        assertEquals("Heart rate:  75", shown(activity));
        activity.finish();
    }

    @Test
    public void stopStopsTheMeasure() {
        HeartBeatActivity activity = startMeasure();
        Phone.feed(activity.camera, 4000, 800);
        activity.findViewById(R.id.startmain).performClick();
        assertEquals(context.getString(R.string.b_start), activity.startButton.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.second_0, countdown(activity));

        // 120 ms beats after the stop leave the last rate shown; the same beats during a measure
        // blank it in the next test.
        Phone.feed(activity.camera, 2000, 120);
        assertEquals("Heart rate:  75", shown(activity));
        activity.finish();
    }

    @Test
    public void tenTooShortBeatsStopTheMeasure() {
        HeartBeatActivity activity = startMeasure();
        Phone.feed(activity.camera, 4000, 800);
        assertEquals("Heart rate:  75", shown(activity));

        // 2 s of 120 ms beats is about 16 beats far too close together; the rate shows "---" and
        // the button is back to start.
        Phone.feed(activity.camera, 2000, 120);
        assertEquals("Heart rate: ---", shown(activity));
        assertEquals(context.getString(R.string.b_start), activity.startButton.getText().toString());
        activity.finish();
    }

    @Test
    public void saveStoresRateAndPictureOnlyWithRate() {
        HeartBeatActivity activity = startMeasure();
        // Save with no rate yet shows no toast.
        activity.findViewById(R.id.savemain).performClick();
        assertNull(ShadowToast.getLatestToast());

        Phone.feed(activity.camera, 4000, 800);
        activity.findViewById(R.id.savemain).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // One row with pulse 75, no flags and an empty state, hence the trailing space.
        assertEquals(Arrays.asList("75 0 0 0 "), Phone.rows());
        // The picture goes to the app's external DCIM folder under "Heart diagnosis" and is handed
        // to the media scanner.
        File[] pictures = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Heart diagnosis").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pictures[0].getAbsolutePath()));
        activity.finish();
    }

    @Test
    public void bottomNavigationOpensScreensAndGatesCheckUp() {
        // Each route pairs a menu item with the index of the screen it should open: check-up opens
        // the purchase screen without premium (index 2) and the check-up with it (index 3).
        int[][] routes = {
                {R.id.bottom_nav_statistics, 0}, {R.id.bottom_nav_help, 1}, {R.id.bottom_nav_checkup, 2}, {R.id.bottom_nav_checkup, 3}};
        Class<?>[] opened = {StatisticsActivity.class, HelpActivity.class, IAPActivity.class, CheckUpActivity.class};
        for (int[] route : routes) {
            // Premium is owned only for the last route.
            BillingClient.setOwned(HeartAR.PREMIUM, route[1] == 3);
            HeartBeatActivity activity = Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
            activity.findViewById(route[0]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[route[1]].getName(), next.getComponent().getClassName());
            // The help screen is built from the started intent, and its text is checked.
            if (route[1] == 1) {
                HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
                assertTrue(shadowOf(help.getWindow().getDecorView()).innerText().contains("Place a fingertip gently on the back camera"));
            }
            // Without premium the measure stays under the purchase screen.
            assertEquals(route[1] != 2, activity.isFinishing());
        }
        BillingClient.setOwned(HeartAR.PREMIUM, false);

        ActivityController<HeartBeatActivity> home = Robolectric.buildActivity(HeartBeatActivity.class).setup();
        // Home only finishes the screen and starts nothing.
        home.get().findViewById(R.id.bottom_nav_home).performClick();
        assertTrue(home.get().isFinishing());
        assertFalse(shadowOf(home.get()).getNextStartedActivity() != null);
    }
}
