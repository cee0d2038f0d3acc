package com.melnerex.heartar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import database.StatisticsDbHelper;

/**
 * The phone the tests run on: a back camera with a torch, and a fingertip on it whose brightness
 * pulses with the heart.
 */
public final class Phone {

    /**
     * Holds only static helpers, so no instance is made.
     */
    private Phone() {}

    /** A back camera, and the permission to use it. */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Lists the torch among the camera's flash modes. */
    public static void addTorch(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    /**
     * Delivers a preview frame every 20 ms of the phone's clock for the given time: even NV21
     * frames whose brightness rises and falls by 40 levels once a beat, the beats taking the given
     * periods in turn.
     */
    public static void feed(Camera camera, long duration, long... periods) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        // An NV21 frame is a luma plane of width × height bytes followed by an interleaved chroma
        // plane half that size: 96 × 96 gives 9216 + 4608 = 13824 bytes.
        byte[] frame = new byte[pixels * 3 / 2];
        // Chroma at 128 is neutral, so only the luma plane carries the pulse.
        Arrays.fill(frame, pixels, frame.length, (byte) 128);
        for (long time = 0; time < duration; time += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // The phase is taken from the clock after advancing it, not from the loop's own time,
            // so successive feeds carry on the same rhythm. A single period of Long.MAX_VALUE
            // makes the phase simply the uptime.
            long phase = SystemClock.uptimeMillis() % Arrays.stream(periods).sum();
            int beat = 0;
            // Finds the beat the phase falls in, leaving the phase as the offset within that beat.
            while (phase >= periods[beat]) {
                phase -= periods[beat++];
            }
            // Luma rises from 100 at a beat's start to 140 at its middle and falls back: period
            // 800, phase 200 gives 100 + 80 × 200 / 800 = 120. Levels above 127 wrap to negative
            // bytes, which read as unsigned are the intended levels. A huge period keeps the luma
            // at 100, so no beat shows.
            Arrays.fill(frame, 0, pixels, (byte) (100 + 80 * Math.min(phase, periods[beat] - phase) / periods[beat]));
            // Each callback gets its own copy, so a frame kept by the receiver is not overwritten
            // by the next fill.
            shadowOf(camera).invokePreviewCallback(frame.clone());
        }
    }

    /**
     * Stores a measure of the given age with the check-up's flags and state, dated by the wall
     * clock that the store reads (not the phone's clock, which the tests drive).
     */
    public static void store(long daysAgo, int pulse, boolean arrhythmia, String state) {
        StatisticsDbHelper db = new StatisticsDbHelper(RuntimeEnvironment.getApplication());
        db.open();
        // 86_400_000 ms is one day; the product is computed in long.
        db.addRecord(new Date(new Date().getTime() - daysAgo * 86_400_000L), pulse, arrhythmia, false, false, state);
        db.close();
    }

    /** The stored measures, oldest first, each as "Pulse arrhythmia tachycardia bradycardia state". */
    public static List<String> rows() {
        StatisticsDbHelper db = new StatisticsDbHelper(RuntimeEnvironment.getApplication());
        db.open();
        List<String> rows = new ArrayList<>();
        // The cursor is closed before the database is.
        try (android.database.Cursor cursor = db.getAll()) {
            while (cursor.moveToNext()) {
                // Only columns 2 to 6 are read; flags come back as 0 or 1.
                rows.add(cursor.getInt(2) + " " + cursor.getInt(3) + " " + cursor.getInt(4) + " " + cursor.getInt(5) + " " + cursor.getString(6));
            }
        }
        db.close();
        return rows;
    }
}
