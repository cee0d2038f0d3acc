/*
 * Opens the back camera, puts a HeartRateCameraView on it in the preview frame and plots the
 * points the view collects. The Start button toggles a measure through measuringStopped, which the
 * view also sets. While a measure runs, refresh re-posts itself every 200 ms on the main thread to
 * replot dataPoints, and once the view ends the measure with a non-empty resultStatus, refresh
 * stores one row. onDestroy stops the polling and releases the camera.
 */
package com.melnerex.heartar.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.melnerex.heartar.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import database.StatisticsDbHelper;
import heartrate.camera.HeartRateCameraView;
import util.ActivityStyler;

/**
 * Premium check-up: a 30 s measure through HeartRateCameraView, its signal plotted live, its
 * verdict shown on the four views and stored. The view reads and writes the static fields.
 */
public class CheckUpActivity extends AppCompatActivity {

    /**
     * Static, so they outlive this screen; onStartClicked clears them before each measure.
     */
    public static List<DataPoint> dataPoints = new ArrayList<>();
    public static int sampleCount;
    public static Camera camera;
    public static Camera.Parameters cameraParameters;
    /** 1 while no measure runs, 0 while one does; the view sets 1 when its 30 s are over. */
    public static int measuringStopped = 1;
    public static Button startButton;
    public static TextView arrhythmiaView;
    public static TextView bradycardiaView;
    public static TextView tachycardiaView;
    public static TextView conditionView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LineGraphSeries<DataPoint> series = new LineGraphSeries<>();
    /** Set while a measure started here runs, so that a Stop stores nothing. */
    private boolean measuring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStyler.applyTheme(this);

        setContentView(R.layout.activity_checkup);
        ActivityStyler.styleScreen(findViewById(R.id.heartbeat_screen));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.checkup);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);

        startButton = findViewById(R.id.startmain);
        arrhythmiaView = findViewById(R.id.arrhythmia);
        tachycardiaView = findViewById(R.id.tachycardia);
        bradycardiaView = findViewById(R.id.bradycardia);
        conditionView = findViewById(R.id.condition);

        // The back camera; none, or no permission for it, leaves nothing to measure with.
        try {
            camera = Camera.open();
        } catch (RuntimeException ex) {
            camera = null;
        }
        // Every later step needs the camera, so the screen closes here without one.
        if (camera == null) {
            finish();
            return;
        }
        // Kept so setFlashMode can change the mode and write the parameters back.
        cameraParameters = camera.getParameters();
        ((FrameLayout) findViewById(R.id.previewFrame)).addView(new HeartRateCameraView(this, camera));
        ((GraphView) findViewById(R.id.graph)).addSeries(series);
        startButton.setOnClickListener(this::onStartClicked);
    }

    private void onStartClicked(View view) {
        // The one button both starts and stops; a measure the view ended by itself leaves the flag
        // at 1, so the next click starts anew.
        if (measuringStopped == 1) {
            if (ActivityStyler.isFlashEnabled()) {
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            dataPoints.clear();
            sampleCount = 0;
            series.resetData(new DataPoint[0]);
            // Emptied so a measure that ends without a verdict stores nothing, instead of the last
            // one's verdict.
            HeartRateCameraView.resultStatus = "";
            // 0 makes the view's next frame start its 30 s afresh.
            HeartRateCameraView.measuring = 0;
            measuring = true;
            measuringStopped = 0;
            startButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop, 0, 0);
            startButton.setText(R.string.b_stop);
            // Starts the polling; measuring is set first, since refresh returns at once without
            // it.
            handler.post(this::refresh);
        } else {
            // measuring is cleared so the pending refresh returns without storing, though it will
            // see measuringStopped at 1.
            measuring = false;
            measuringStopped = 1;
            if (ActivityStyler.isFlashEnabled()) {
                setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            startButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_start, 0, 0);
            startButton.setText(R.string.b_start);
        }
    }

    private void setFlashMode(String mode) {
        // A camera that rejects the mode only logs it, and the measure goes on without the change.
        try {
            cameraParameters.setFlashMode(mode);
            camera.setParameters(cameraParameters);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plots the points so far; once the view has ended the measure with a verdict, stores it.
     */
    private void refresh() {
        if (!measuring) {
            return;
        }
        series.resetData(dataPoints.toArray(new DataPoint[0]));
        // 0 means the view has not ended the measure, so poll again in 200 ms.
        if (measuringStopped == 0) {
            handler.postDelayed(this::refresh, 200);
            return;
        }
        measuring = false;
        if (!HeartRateCameraView.resultStatus.isEmpty()) {
            // A helper is opened and closed around the one insert, which takes the current time
            // and the view's own sample count and flags.
            StatisticsDbHelper db = new StatisticsDbHelper(this);
            db.open();
            db.addRecord(new Date(), HeartRateCameraView.sampleCount, HeartRateCameraView.arrhythmia,
                    HeartRateCameraView.tachycardia, HeartRateCameraView.bradycardia, HeartRateCameraView.resultStatus);
            db.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // measuringStopped is static, so resetting it leaves the next instance idle; removing
        // every message drops a queued refresh.
        measuring = false;
        measuringStopped = 1;
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            // The preview callback is cleared before stopping and releasing, so no frame reaches
            // the view afterwards.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
