package com.melnerex.heartar.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.R;
import com.melnerex.heartar.service.HeartARService;
import com.melnerex.heartar.widget.HeartARWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import database.StatisticsDbHelper;
import permission.PermissionChecker;
import util.ActivityStyler;
import util.MediaScanNotifier;

/**
 * Heart rate measurement activity: drives the camera, estimates bpm from
 * frame intensity changes, plays a beat sound, draws the live graph and
 * keeps the widget informed.
 */
public class HeartBeatActivity extends AppCompatActivity implements
        Camera.PreviewCallback, SurfaceHolder.Callback {

    // Calculated bpm value.
    private int bpm = -1;

    // Display colour (graph background).
    private int displayColor;

    public Camera camera = null;
    private int indexOfIntervalArray = 0;
    private TextView status;
    // Time of the last graph update.
    private long lastGraphUpdate = 0;
    private Bitmap graphBitmap = null;
    private int bitmapWidth = 0;
    private Bitmap flatLineBitmap = null;
    private int flatLineBitmapWidth = 0;
    private int heightBitmap = 0;
    private ImageView graphImage = null;

    // Use the back camera when set, the front camera otherwise.
    private boolean useBackCamera = true;

    // Set until a frame with even lighting becomes the reference for the next one.
    public boolean baselineNeeded = true;
    private int lastSign = 0;
    // Time of the last detected beat.
    private long lastBeatTime = 0;
    // Time the current measure began.
    private long measureStart = -1;

    // Set once the first beat of a measure has been seen.
    private boolean beatTracking = false;

    // Bpm check state.
    int lastCheckBpm = -1;
    private int shortBeatCount = 0;
    private boolean lastWidgetInvalid = false;

    // Beep sound played on each beat.
    private int beepSound = 0;
    private SoundPool soundPool = null;

    // UI Handlers.
    private final Handler uiHandler = new Handler();
    private int stage = 1;

    // Boolean telling if a measure is still going on or not.
    private volatile boolean Measuring = false;

    // Save the root view for image to save.
    private View root = null;
    private ImageView ivSeconds = null;
    private int lastSeconds = 15;

    private TextView textStatus;
    private TextView textBpm;

    private FrameLayout previewLayout;
    private StatisticsDbHelper record;

    public Button startButton;

    private final int intervalArray[] = new int[32];
    private final int blocks[] = new int[256];
    private final int diffs[] = new int[256];
    private final int last[] = new int[256];

    // Flood-fill scratch buffers for finding the largest same-sign region.
    private final int fillLabels[] = new int[256];
    private final int fillSignBuffer[] = new int[256];
    private final int fillSizeBuffer[] = new int[256];

    // Graph drawing area variables.
    private int timeCount = 0;
    private int rateCount = 0;
    private Bitmap beatBitmap = null;
    private int beatBitmapWidth = 0;

    /**
     * When set, the 15-second limit of a measure is not enforced.
     */
    private boolean ignoreTimeLimit = false;


    @SuppressLint("SimpleDateFormat")
    View.OnClickListener clickListener = this::onButtonClick;

    // Opens a camera facing the way useBackCamera asks; null when none or the permission is missing.
    private Camera openFacingCamera() {

        if (!HasCamera())
            return null;

        Camera ret = null;

        try {
            // Are we allowed to use the camera?
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 101);
                return null;
            }

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            // The first camera of the wanted facing that opens is used. Open failures move on to
            // the next index.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (useBackCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        ret = Camera.open(i);
                        if (ret != null) {
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
                if (!useBackCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        ret = Camera.open(i);
                        if (ret != null) {
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    // Opens the camera matching useBackCamera, falling back to the other camera if available.
    private Camera OpenCamera() {

        Camera ret = openFacingCamera();
        if (ret == null) {
            // useBackCamera is flipped to try the other facing. If that also fails it is flipped back,
            // so a failed open leaves useBackCamera unchanged.
            useBackCamera = !useBackCamera;
            ret = openFacingCamera();
            if (ret == null) {
                useBackCamera = !useBackCamera;
                return null;
            }
        }

        return ret;
    }

    private boolean HasCamera() {

        try {
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Exception ex) {
            return false;
        }
    }

    // Defensive camera parameter access.
    private Camera.Parameters GetCameraParameters(Camera mCamera) {
        if (mCamera == null) {
            return null;
        }

        try {
            return mCamera.getParameters();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Compute the bpm from the recorded beat intervals.
     *
     * @return The bpm value that was calculated, or -1.
     */
    private int CalcBPM() {
        int beats = 0;

        // Average all recorded intervals.
        int ivalidCount = 0;
        int isum = 0;
        for (int i = 0; i < intervalArray.length; i++) {
            if (intervalArray[i] > 0) {
                ivalidCount++;
                isum += intervalArray[i];
            }
        }
        // Fewer than three recorded intervals give -1, which the caller treats as no reading.
        if (ivalidCount < 3)
            return -1;

        // Worked example: intervals 800, 800 and 1000 give an average of 866. All three are within
        // 50%, so beats = 3 * 60000 / 2600 = 69.
        int iavg = isum / ivalidCount;

        if (iavg <= 0)
            return -1;

        // Keep only intervals within 50% of the average.
        int valids = 0;
        int sum = 0;
        for (int i = 0; i < intervalArray.length; i++) {
            if (intervalArray[i] > 0) {
                // The deviation is a percentage of the average, using integer division. 1300
                // against an average of 866 gives 50, so it is kept.
                int diff = Math.abs(intervalArray[i] - iavg) * 100 / iavg;
                if (diff <= 50) {
                    valids++;
                    sum += intervalArray[i];
                }
            }
        }
        if (valids < 3 || sum <= 0)
            return -1;

        // The long multiply keeps valids * 60000 from overflowing before the division.
        beats = (int) ((valids * 60000L) / sum);

        if (beats <= 0)
            return -1;

        return beats;
    }

    // Peak counter shared with the graph thread.

    private void peaksReset() {
        // rateCount is increased from the preview callback and used up by the sampling thread, so
        // every access takes the activity's lock.
        synchronized (this) {
            rateCount = 0;
        }
    }

    private void peaksDec() {
        synchronized (this) {
            rateCount--;
        }
    }

    private int getPeakCount() {
        synchronized (this) {
            return rateCount;
        }
    }

    private void addPeak() {
        synchronized (this) {
            rateCount++;
        }
    }

    private void createRecordStore() {
        record = new StatisticsDbHelper(this);
    }

    /**
     * Pad the bpm value to three characters.
     *
     * @param bpm The int bpm value.
     * @return The padded bpm text.
     */
    private String GetBPMString(int bpm) {
        // The number is padded on the left to three characters, so 72 becomes " 72" and the text
        // width stays stable.
        StringBuilder ret = new StringBuilder(String.valueOf(bpm));
        while (ret.length() < 3) {
            ret.insert(0, " ");
        }

        return ret.toString();
    }

    // The user choice handler.

    // If the user pressed on the button.
    private void onButtonClick(View v) {
        try {
            switch (v.getId()) {
                // Save button:
                case R.id.savemain: {
                    try {
                        // Saving needs a bpm from the current measure. lastCheckBpm is -1 before
                        // one exists and after a measure stops on too many short beats.
                        if (lastCheckBpm == -1) {
                            return;
                        }


                        record.open();

                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The file name has one-second resolution. A second save in the same
                        // second finds the file already there and writes no image.
                        String fileName = dateFormat.format(date);

                        final boolean worked = record.addRecord(date, lastCheckBpm,
                                false, false, false, "");

                        Toast message = worked ? Toast.makeText(this, "Saved", Toast.LENGTH_SHORT) :
                                Toast.makeText(this, "save fail", Toast.LENGTH_SHORT);
                        message.show();

                        record.close();

                        try {
                            // The status text is replaced by the date while the screen is
                            // captured, so the date appears in the saved image.
                            textStatus.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
                            saveViewAsImage(root, fileName);
                            textStatus.setText(R.string.instruction);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

                // Start / stop measure button:
                case R.id.startmain: {
                    if (stage == 1) {
                        startSampling();          // Start treat the measure data.

                        turnTorchOn();

                        stage = 0;
                        updateDisplay();

                        Button btn = findViewById(v.getId());
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop, 0, 0);
                        btn.setText(R.string.b_stop);
                    } else {
                        // Stop recording.
                        clearGraph();
                        turnFlashOff();
                        stage = 1;

                        ivSeconds.setImageResource(R.drawable.second_0);

                        Button btn = findViewById(v.getId());
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_start, 0, 0);
                        btn.setText(R.string.b_start);
                    }
                }
                break;
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    private boolean onNavItemSelected(BottomNavigationView bottomNavigation, MenuItem item) {

        int currentItemId = bottomNavigation.getSelectedItemId();
        int targetItemId = item.getItemId();

        if (currentItemId != targetItemId) {
            switch (targetItemId) {
                case R.id.bottom_nav_home:
                    // Return to the home screen.
                    finish();
                    break;
                case R.id.bottom_nav_statistics:
                    Intent intent = new Intent(this, StatisticsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.bottom_nav_help:
                    intent = new Intent(this, HelpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.bottom_nav_checkup:
                    HeartAR application = (HeartAR) getApplicationContext();
                    if (application.isPremiumUnlocked()) {
                        intent = new Intent(this, CheckUpActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    } else {
                        intent = new Intent(this, IAPActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        return true;
                    }
                    break;
                default:
                    return true;
            }

        }
        return true;
    }

    // Measurement thread loop: keeps the graph moving.

    private void runSamplingLoop() {
        // This loop runs on its own thread until Measuring is cleared by releaseCamera or
        // turnFlashOff. Each step is about 100 ms apart.
        Measuring = true;
        while (Measuring) {
            try {

                // To show moving graphs.
                if (camera != null) {
                    // While baselineNeeded is set, the graph is cleared on every step, so it only moves
                    // once a measure has settled.
                    if (baselineNeeded) {
                        clearGraph();
                    } else {
                        drawGraphSample(System.currentTimeMillis());
                    }
                }
                // Sleep and run in background.
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    private void playBeep() {
        // No sound is played when the sound setting is off, or when loading the pool failed.
        if (!ActivityStyler.isSoundEnabled())
            return;

        try {
            if (soundPool != null)
                soundPool.play(beepSound, 1, 1, 0, 0, 1);
        } catch (Exception ex) {
        }
    }

    /**
     * This function updates the screen info with the current data.
     */
    private void updateDisplay() {
        // While idle, or before a measure settles, bpm is shown. During a measure, lastCheckBpm is
        // shown, which is -1 until CalcBPM succeeds.
        String strDisplay = getResources().getString(R.string.heart_rate) + " ";

        if (camera == null) {
            if (bpm > 0)
                strDisplay += GetBPMString(bpm);
            else
                strDisplay += "---";
        } else {
            if (baselineNeeded) {
                if (bpm > 0)
                    strDisplay += GetBPMString(bpm);
                else
                    strDisplay += "---";
            } else {
                if (lastCheckBpm > 0)
                    strDisplay += GetBPMString(lastCheckBpm);
                else
                    strDisplay += "---";
            }
        }

        textBpm.setText(strDisplay);

        // Seconds left of the 15-second measure, rounded.
        long seconds = Math.min(Math.max(0, (int) ((15 * 1000 - (System.currentTimeMillis() - measureStart) + 500) / 1000)), 15);

        // The image is only changed when the whole second changes.
        if (seconds != lastSeconds) {
            int Res = R.drawable.second_0;
            switch ((int) seconds) {
                case 15:
                    Res = R.drawable.second_15;
                    break;
                case 14:
                    Res = R.drawable.second_14;
                    break;
                case 13:
                    Res = R.drawable.second_13;
                    break;
                case 12:
                    Res = R.drawable.second_12;
                    break;
                case 11:
                    Res = R.drawable.second_11;
                    break;
                case 10:
                    Res = R.drawable.second_10;
                    break;
                case 9:
                    Res = R.drawable.second_9;
                    break;
                case 8:
                    Res = R.drawable.second_8;
                    break;
                case 7:
                    Res = R.drawable.second_7;
                    break;
                case 6:
                    Res = R.drawable.second_6;
                    break;
                case 5:
                    Res = R.drawable.second_5;
                    break;
                case 4:
                    Res = R.drawable.second_4;
                    break;
                case 3:
                    Res = R.drawable.second_3;
                    break;
                case 2:
                    Res = R.drawable.second_2;
                    break;
                case 1:
                    Res = R.drawable.second_1;
                    break;
                // 0, and any value with no matching image, shows second_0.
                default:
                    break;
            }

            ivSeconds.setImageResource(Res);
            lastSeconds = (int) seconds;
        }
    }


    /**
     * Update the widget info when we finish the current rate check.
     */
    private void updateWidget() {
        HeartARService.saveWidgetLastRate(this, bpm);

        try {
            Intent widgetIntent = new Intent(this, HeartARWidget.class);
            widgetIntent.setAction("WUService");
            widgetIntent.putExtra("WLastMeasure", bpm);
            widgetIntent.putExtra("WState", 0);
            widgetIntent.putExtra("WSState", 15);
            // The broadcast carries the last rate, a state of 0 and 15 under WSState to
            // HeartARWidget.
            PendingIntent.getBroadcast(this, 0, widgetIntent, 0).send(this, 0, widgetIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * Start the sampling thread.
     */
    private void startSampling() {
        new Thread(new Runnable() {
            public void run() {
                runSamplingLoop();
            }
        }).start();
    }

    /**
     * Stops the sampling thread and releases the current camera.
     */
    private void releaseCamera() {
        // -- Stop the measurement thread.
        Measuring = false;

        status.setText("");

        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                camera.setPreviewCallback(null);
            } catch (Exception ex) {
            }

            try {
                camera.release();
            } catch (Exception ex) {
            }
            camera = null;
        }
    }

    // Start the camera.
    // Searches for a supported camera and tries to start display along with continuous fps updates.
    private void StartCamera() {
        if (camera != null)
            releaseCamera();

        // -- set it back
        baselineNeeded = true;

        // -- open a camera
        camera = OpenCamera();

        if (camera != null) {
            // -- Pick the smallest preview size of at least 12800 pixels.
            try {
                Camera.Parameters h = GetCameraParameters(camera);
                if (h != null) {
                    List<Camera.Size> sizes = h.getSupportedPreviewSizes();
                    if (sizes.size() > 0) {
                        Camera.Size bestSize = sizes.get(0);

                        int highestarea = bestSize.width * bestSize.height;

                        // This first finds the largest supported preview size.
                        for (int i = 0; i < sizes.size(); i++) {                // -- find highest resolution
                            Camera.Size l = sizes.get(i);
                            if (l.width * l.height > highestarea) {
                                highestarea = l.width * l.height;
                                bestSize = l;
                            }
                        }

                        // Then it lowers to the smallest size of at least 12800 pixels. If the
                        // largest is not above 12800, the largest is kept.
                        if (highestarea > 12800) {
                            for (int i = 0; i < sizes.size(); i++) {            // -- find suitable resolution
                                Camera.Size l = sizes.get(i);
                                int area = l.width * l.height;
                                if (area >= 12800 &&
                                        area < highestarea) {
                                    bestSize = l;
                                    highestarea = area;
                                }
                            }
                        }

                        h.setPreviewSize(bestSize.width, bestSize.height);
                        camera.setParameters(h);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // -- Use the last supported FPS range.
            try {
                Camera.Parameters h = GetCameraParameters(camera);
                if (h != null) {
                    List<int[]> ranges = h.getSupportedPreviewFpsRange();
                    if (ranges.size() > 0) {
                        // The last entry of the supported fps list is used. Its position in the
                        // list is the only choice made.
                        int[] bestFPS = ranges.get(ranges.size() - 1);
                        h.setPreviewFpsRange(bestFPS[0], bestFPS[1]);
                        camera.setParameters(h);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // -- Use NV21 preview format.
            try {
                Camera.Parameters h = GetCameraParameters(camera);
                if (h != null) {
                    h.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(h);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // -- clear anything
            try {
                camera.setPreviewDisplay(null);
            } catch (Exception ex) {
            }
            try {
                camera.setPreviewCallback(null);
            } catch (Exception ex) {
            }

            // -- set a new display
            try {
                SurfaceView preview = new SurfaceView(this);
                preview.setBackground(ContextCompat.getDrawable(this, R.drawable.preview));
                preview.setClipToOutline(true);

                SurfaceHolder h = preview.getHolder();
                h.addCallback(this);
                h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                // The preview is turned 90 degrees to match the forced portrait orientation.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(h);

                previewLayout.addView(preview);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // -- set preview callback and start the preview
            try {
                // The preview callback is set before the preview starts, so no frame is missed. If
                // starting fails, the camera is released.
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (Exception ex) {
                releaseCamera();
            }
        }
    }

    /**
     * - Turn the flash off.
     * - Be aware that if you turning the flash off it will stop the measure process.
     */
    private void turnFlashOff() {
        status.setText("");
        // Stop the measure process.
        Measuring = false;

        if (!ActivityStyler.isFlashEnabled())
            return;

        if (camera != null) {
            try {
                Camera.Parameters localParameters = GetCameraParameters(camera);
                if (localParameters != null) {
                    try {
                        localParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } catch (Exception ex) {

                    }

                    camera.setParameters(localParameters);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * - Turn the camera flash light mode on
     * - Only when the flash setting allows it; falls back to plain flash mode when torch isn't supported.
     */
    private void turnTorchOn() {
        if (!ActivityStyler.isFlashEnabled())
            return;

        if (camera != null) {
            try {
                Camera.Parameters localParameters = GetCameraParameters(camera);
                if (localParameters != null) {
                    String str = Camera.Parameters.FLASH_MODE_TORCH;
                    // If the camera has no torch mode, FLASH_MODE_ON is used instead.
                    if ((!localParameters.getSupportedFlashModes().contains(str))) {
                        str = Camera.Parameters.FLASH_MODE_ON;
                    }
                    localParameters.setFlashMode(str);

                    camera.setParameters(localParameters);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }


    /**
     * Releases the camera when the activity finishes.
     */
    @Override
    public void finish() {
        // The camera is released after finish is requested, so leaving through the navigation also
        // frees it.
        super.finish();
        releaseCamera();
        stage = 1;
    }

    public void drawGraphSample(long currentTime) {
        if (lastGraphUpdate <= 0) {
            // The first call only records the time, because there is no earlier time to scroll
            // from.
            lastGraphUpdate = currentTime;
        } else {
            if (beatBitmap != null && flatLineBitmap != null && graphBitmap != null) {
                Canvas canvas = new Canvas(graphBitmap);
                Paint paint = new Paint();
                paint.setColor(displayColor);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                // The graph scrolls one beat image width every 400 ms. For example, 100 ms with an
                // 80-pixel beat image moves it 20 pixels.
                int vdiff = (int) (((currentTime - lastGraphUpdate) * beatBitmapWidth) / 400);
                if (vdiff > 0) {
                    float start = 0;
                    // The old content is shifted left by vdiff. If vdiff covers the whole width,
                    // the bitmap is only cleared.
                    if (vdiff < bitmapWidth) {
                        canvas.drawBitmap(graphBitmap, -vdiff, 0, null);
                        start = bitmapWidth - vdiff;
                    }
                    canvas.drawRect(start, 0, bitmapWidth, heightBitmap, paint);
                    // timeCount holds the beat image columns not yet drawn. A queued peak starts a
                    // new beat image once the previous one is finished.
                    while (vdiff > 0 && (getPeakCount() > 0 || timeCount > 0)) {
                        if (timeCount > 0) {
                            int mini;
                            // When the step is wider than the bitmap, the columns that would fall
                            // off the left edge are used up without being drawn.
                            if (vdiff > bitmapWidth) {
                                // -- We have more area to cover until we get to our beat part.
                                mini = Math.min(vdiff - bitmapWidth, timeCount);
                            } else {
                                // -- Add the beat part to the graph bitmap.
                                mini = Math.min(vdiff, timeCount);
                                int spx = beatBitmapWidth - timeCount;
                                Rect src = new Rect(spx, 0, spx + mini, heightBitmap);
                                Rect dst = new Rect(bitmapWidth - vdiff, 0, bitmapWidth - vdiff + mini, heightBitmap);
                                canvas.drawBitmap(beatBitmap, src, dst, null);
                            }
                            vdiff -= mini;
                            timeCount -= mini;
                        } else {
                            // We need the next beat part handled in the drawing.
                            if (getPeakCount() > 0) {
                                peaksDec();
                                timeCount = beatBitmapWidth;
                            }
                        }
                    }
                    // -- Fill any gap left with the flat line.
                    if (vdiff > bitmapWidth) {
                        vdiff = bitmapWidth;
                    }
                    if (vdiff > 0) {
                        Rect src = new Rect(0, 0, flatLineBitmapWidth, heightBitmap);
                        Rect dst = new Rect(bitmapWidth - vdiff, 0, bitmapWidth, heightBitmap);
                        canvas.drawBitmap(flatLineBitmap, src, dst, null);
                    }
                    // -- Remember the time of this update.
                    lastGraphUpdate = currentTime;

                    // -- And update the graph bitmap.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshGraphView();
                        }
                    });
                }
            }
        }
    }

    public void clearGraph() {
        try {
            lastGraphUpdate = 0;
            peaksReset();
            timeCount = 0;
            if (graphBitmap != null) {
                Canvas canvas = new Canvas(graphBitmap);
                Paint paint = new Paint();
                paint.setColor(displayColor);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, bitmapWidth, heightBitmap, paint);

                // -- Update the graph bitmap.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshGraphView();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    private void loadGraphBitmaps() {
        try {
            graphImage = findViewById(R.id.imgGraph);

            if (graphImage == null)
                return;

            try (InputStream beat = getAssets().open("images/beat.png");
                 InputStream plus = getAssets().open("images/continious.png")) {
                beatBitmap = BitmapFactory.decodeStream(beat);
                flatLineBitmap = BitmapFactory.decodeStream(plus);
            }
            beatBitmapWidth = beatBitmap.getWidth();
            flatLineBitmapWidth = flatLineBitmap.getWidth();
            heightBitmap = beatBitmap.getHeight();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            // Graph width: the screen width rounded down to a multiple of the beat width / 400.
            bitmapWidth = beatBitmapWidth * ((screenWidth * 400) / beatBitmapWidth);
            bitmapWidth /= 400;

            // A zero width or height leaves graphBitmap null, and drawGraphSample then does
            // nothing.
            if (bitmapWidth * heightBitmap <= 0) {
                graphBitmap = null;
            } else {
                graphBitmap = Bitmap.createBitmap(bitmapWidth, heightBitmap, Bitmap.Config.ARGB_8888);
                clearGraph();
            }
        } catch (Exception ex) {
            graphBitmap = null;
        }
    }

    /**
     * Load the sound resource into our sound pool.
     */
    private void loadBeepSound() {
        try {
            if (soundPool == null) {
                // One stream is enough because only the beat sound plays. Overlapping beats
                // replace each other.
                soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                beepSound = soundPool.load(this, R.raw.sound_rate, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            soundPool = null;
        }
    }

    @Override
    @SuppressLint({"NonConstantResourceId", "RestrictedApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force portrait mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set styler.
        ActivityStyler.applyTheme(this);

        // Set the content view.
        setContentView(R.layout.activity_heartbeat);
        ActivityStyler.styleScreen(findViewById(R.id.heartbeat_screen));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(R.string.action2);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);

        createRecordStore();

        displayColor = ActivityStyler.getThemeColors(getResources()).getColor(0, 0);

        // Start point button with listener.
        startButton = findViewById(R.id.startmain);
        findViewById(R.id.savemain).setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);

        root = getWindow().getDecorView();

        // Instruction Text.
        textStatus = new TextView(this);
        textStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help, 0, 0, 0);
        textStatus.setText(R.string.instruction);
        textStatus.setTextColor(getResources().getColor(R.color.white));

        // Center text.
        textStatus.setGravity(Gravity.CENTER);

        // Add the instruction text to its container.
        RelativeLayout layout = findViewById(R.id.comment);
        layout.addView(textStatus);

        // Have a status layout message.
        status = findViewById(R.id.plus);
        status.setTextSize(13f);
        status.setTextColor(Color.RED);

        // Bpm Text.
        textBpm = new TextView(this);
        textBpm.setTextColor(getResources().getColor(R.color.white));
        textBpm.setTextSize(30);
        textBpm.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams bpmLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bpmLayoutParams.weight = 1.0f;
        textBpm.setLayoutParams(bpmLayoutParams);

        // Add the bpm text to its container.
        layout = findViewById(R.id.bpm);
        layout.addView(textBpm);

        previewLayout = findViewById(R.id.previewFrame);
        ivSeconds = findViewById(R.id.time);

        loadGraphBitmaps();

        loadBeepSound();

        // -- Show the initial display before the camera is started.
        updateDisplay();

        StartCamera();

        // -- Finalize the update display.
        updateDisplay();

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation_bar_home);
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_rate);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> onNavItemSelected(bottomNavigation, item));


        // Define our activity to be the current activity in the app.
        HeartAR application = (HeartAR) getApplicationContext();
        application.setCurrentActivity(this);

    }

    @Override
    public void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // stage 1 makes onPreviewFrame ignore frames while the activity is not in front.
        stage = 1;

        super.onPause();
    }

    /**
     * Called on each preview frame capture.
     *
     * @param data   Image data in NV21 format.
     * @param camera Active camera instance.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Make sure there was the appropriate call from the user to start the calculation.
        if (camera == null || stage != 0) {
            return;
        }

        try {
            // Parameters are read from the field's camera, which StartCamera configured.
            Camera.Parameters parameters = GetCameraParameters(this.camera);
            if (parameters == null)
                return;

            // Frames that are not NV21 are skipped, because the block averages read the Y plane
            // layout.
            if (parameters.getPreviewFormat() != ImageFormat.NV21)
                return;

            status.setText(R.string.move);

            long time = System.currentTimeMillis();
            // While baselineNeeded is set, the beat state is cleared and measureStart starts the
            // countdown again, so a measure restarts until even lighting is seen.
            if (baselineNeeded) {
                // Forget the previous results.
                lastSign = 0;
                beatTracking = false;
                lastCheckBpm = -1;
                shortBeatCount = 0;
                measureStart = time;
                ignoreTimeLimit = false;
            } else {
                // Stop the measure once 15 seconds have passed since it began.
                if (!ignoreTimeLimit && time > measureStart && time - measureStart >= 15 * 1000) {
                    if (this.camera != null) {
                        baselineNeeded = true;

                        turnFlashOff();

                        // Send the last bpm to the widget.
                        if (bpm > 0 && !lastWidgetInvalid) {
                            updateWidget();
                        }
                    }
                    startButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_start, 0, 0);
                    startButton.setText(R.string.b_start);
                    stage = 1;

                    updateDisplay();
                    return;
                }
            }

            Camera.Size size = parameters.getPreviewSize();

            // Calculate the average luminance for each block
            int ypos = 0;
            // This splits the luma plane into a 16 x 16 grid. The block edges come from size * (n
            // + 1) / 16, so the last row and column end exactly at the frame edge even when the
            // size is not a multiple of 16. For example, a width of 100 gives block edges at 6,
            // 12, 18 and so on, up to 100.
            for (int h = 0; h < 16; h++) {
                int ny = size.height * (h + 1) / 16;
                int xpos = 0;
                for (int w = 0; w < 16; w++) {
                    int nx = size.width * (w + 1) / 16;
                    // -- Add all block's points values.
                    int count = (ny - ypos) * (nx - xpos);
                    blocks[h * 16 + w] = 0;
                    if (count > 0) {
                        for (int y = ypos; y < ny; y++) {
                            for (int x = xpos; x < nx; x++) {
                                // In NV21 the first width * height bytes are the Y plane, so this
                                // index only reads luminance.
                                int yi = y * size.width + x;
                                // The mask turns the signed byte into the range 0 to 255.
                                int val = data[yi] & 0xFF;
                                blocks[h * 16 + w] += val;
                            }
                        }
                        // -- Get the average luminance for current block.
                        blocks[h * 16 + w] /= count;
                    }
                    xpos = nx;
                }
                ypos = ny;
            }

            // Calculate the max value diff between blocks, except for edge blocks.
            int maxDiff = 0;
            // Edge blocks are skipped, so w and h are always at least 1 here and the "> 0" guards
            // are always true.
            for (int h = 1; h < 16 - 1; h++) {
                for (int w = 1; w < 16 - 1; w++) {
                    int diffRight = Math.abs(
                            // -- Right block value.
                            blocks[h * 16 + w] -
                                    // -- Left block value.
                                    (w > 0 ? blocks[h * 16 + w - 1] : 0));
                    int diffUp = Math.abs(
                            // Up block value.
                            blocks[h * 16 + w] -
                                    // -- Down block value.
                                    (h > 0 ? blocks[(h - 1) * 16 + w] : 0));
                    maxDiff = Math.max(maxDiff, Math.max(diffRight, diffUp));
                }
            }


            // A neighbour difference above 40 in luminance means the frame is uneven.
            // baselineNeeded is set again, which resets the measure on the next frame.
            if (maxDiff > 40) {
                // The image is too uneven: start over.
                baselineNeeded = true;
            } else {
                // Whether the current blocks become the reference for the next frame.
                boolean valid = true;
                if (!baselineNeeded) {
                    // Calculate difference between prev & curr.
                    // Save the difference in light changes between the previous frame and the current one to array - last.
                    for (int i = 0; i < 256; i++) {
                        diffs[i] = blocks[i] - last[i];
                    }

                    // Find the biggest neighboring area with the same diff sign.
                    // Keep track of the sign and size of each area found so far.
                    for (int i = 0; i < 256; i++) {
                        fillLabels[i] = 0;
                        fillSizeBuffer[i] = 0;
                        fillSignBuffer[i] = 0;
                    }

                    int labelCount = 0;
                    // This is a single forward pass that only links each block to its right, lower
                    // and lower-right neighbours. Regions that join through an upper or left
                    // neighbour keep separate labels, so sizes are per label, not per connected
                    // area.
                    for (int h = 1; h < 16 - 1; h++) {
                        for (int w = 1; w < 16 - 1; w++) {
                            int index = h * 16 + w;

                            // If there is no total diff in this index, move to the next one.
                            if (Math.abs(diffs[index]) < 1) {
                                continue;
                            }

                            // Update index information if we didn't pass over it.
                            if (fillLabels[index] == 0) {
                                labelCount++;
                                fillLabels[index] = labelCount;
                                // Label n is stored at index n - 1. At most 196 interior blocks
                                // get a label, so the 256-slot buffers are enough.
                                fillSizeBuffer[labelCount - 1] = 1;
                                fillSignBuffer[labelCount - 1] = diffs[index] > 0 ? 1 : -1;
                            }

                            // Horizontal neighbor.
                            if (w < 16 - 2 &&
                                    fillLabels[index + 1] == 0 &&
                                    (diffs[index] > 0 && diffs[index + 1] >= 1 || diffs[index] < 0 && diffs[index + 1] <= -1)) {
                                fillLabels[index + 1] = fillLabels[index];
                                fillSizeBuffer[fillLabels[index] - 1]++;
                            }

                            // Vertical neighbor.
                            if (h < 16 - 2 &&
                                    fillLabels[index + 16] == 0 &&
                                    (diffs[index] > 0 && diffs[index + 16] >= 1 || diffs[index] < 0 && diffs[index + 16] <= -1)) {
                                fillLabels[index + 16] = fillLabels[index];
                                fillSizeBuffer[fillLabels[index] - 1]++;
                            }

                            // Diagonal neighbor.
                            if (w < 16 - 2 && h < 16 - 2 &&
                                    fillLabels[index + 16 + 1] == 0 &&
                                    (diffs[index] > 0 && diffs[index + 16 + 1] >= 1 || diffs[index] < 0 && diffs[index + 16 + 1] <= -1)) {
                                fillLabels[index + 16 + 1] = fillLabels[index];
                                fillSizeBuffer[fillLabels[index] - 1]++;
                            }
                        }
                    }

                    // Find the maximum area observed.
                    int dominantSign = 0;
                    int maxArea = 0;
                    // On equal sizes the first label found wins, and its sign becomes the dominant
                    // direction for this frame.
                    for (int i = 0; i < labelCount; i++) {
                        if (fillSizeBuffer[i] > maxArea) {
                            maxArea = fillSizeBuffer[i];
                            dominantSign = fillSignBuffer[i];
                        }
                    }
                    // No large enough area: keep the previous sign.
                    if (dominantSign == 0 || maxArea * 100 < 2000 - 12) {
                        valid = false;
                        dominantSign = lastSign;
                    } else {
                        valid = true;
                    }

                    // A beat is a switch from a rising dominant change (lastSign > 0) to a falling
                    // one (dominantSign < 0). A frame with no valid region keeps lastSign, so a
                    // switch can span several frames.
                    if (lastSign > 0 && dominantSign < 0) {
                        // A falling change after a rising one marks a beat.
                        // Beats 200 ms to 3 seconds apart are counted; closer ones are rejected.
                        if (!beatTracking) {
                            // First beat: start tracking and clear the intervals.
                            beatTracking = true;
                            indexOfIntervalArray = 0;
                            lastCheckBpm = -1;
                            measureStart = time;
                            for (int i = 0; i < intervalArray.length; i++)
                                intervalArray[i] = 0;
                        } else {
                            // Beats 200 to 3000 ms apart are recorded. Longer gaps are dropped
                            // without a penalty, and lastBeatTime still moves to this time.
                            if (time > lastBeatTime && time - lastBeatTime >= 200) {
                                if (time - lastBeatTime <= 3000) {
                                    // Update the bpm rate.
                                    if (shortBeatCount > 0) {
                                        // Each accepted interval earns back one rejected beat, so
                                        // only a run of short beats reaches the limit of 10.
                                        shortBeatCount--;
                                    }

                                    // intervalArray is a ring of 32 slots. Once full, the oldest
                                    // interval is overwritten. Zero slots are ignored by CalcBPM.
                                    intervalArray[indexOfIntervalArray] = (int) (time - lastBeatTime);
                                    indexOfIntervalArray = (indexOfIntervalArray + 1) % intervalArray.length;
                                    addPeak();
                                    // Save the bpm counts.
                                    int bpm = CalcBPM();
                                    if (bpm > 0) {
                                        lastCheckBpm = bpm;
                                        lastWidgetInvalid = false;
                                        this.bpm = bpm;
                                    }
                                    playBeep();
                                }
                            } else if (time > lastBeatTime && time - lastBeatTime < 200) {
                                // Beat within 200 ms of the previous one; after 10 of these, stop the measure.
                                if (++shortBeatCount >= 10) {
                                    lastWidgetInvalid = true;
                                    this.bpm = -1;
                                    lastCheckBpm = -1;
                                    if (this.camera != null) {
                                        baselineNeeded = true;
                                        turnFlashOff();
                                    }
                                    startButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_start, 0, 0);
                                    startButton.setText(R.string.b_start);
                                    stage = 1;

                                    updateDisplay();
                                    return;
                                }
                            }
                        }
                        // lastBeatTime is updated on every beat, including the first and any that were
                        // rejected. The next interval is therefore always measured from the latest
                        // beat.
                        lastBeatTime = time;
                    }
                    // This must run after the beat test, because the test compares the previous
                    // sign with the new one.
                    lastSign = dominantSign;
                }

                // Keep the current blocks as the reference for the next frame.
                if (valid) {
                    // Save blocks as last.
                    System.arraycopy(blocks, 0, last, 0, 256);
                    // This is the only place where baselineNeeded is cleared, so a measure starts only
                    // after one frame with even lighting has been stored.
                    baselineNeeded = false;
                }
            }

            updateDisplay();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation_bar_home);
        bottomNavigation.setSelectedItemId(R.id.bottom_nav_rate);
        // The camera is opened again once it may be: when the permission dialog that paused
        // this screen granted it, or when the screen comes back after its surface went away.
        if (camera == null && PermissionChecker.isGranted(this, android.Manifest.permission.CAMERA)) {
            previewLayout.removeAllViews();
            StartCamera();
        }
        updateDisplay();
    }

    @Override
    public void onStop() {
        stage = 1;

        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        try {
            // When the surface changes, the preview is restarted on the new holder and the frame
            // callback is attached again.
            if (camera != null &&
                    surfaceholder != null) {
                camera.stopPreview();
                camera.setPreviewDisplay(surfaceholder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            if (camera != null &&
                    surfaceholder != null) {
                camera.stopPreview();
                camera.setPreviewDisplay(surfaceholder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        try {
            if (camera != null) {
                // When the surface goes away, the camera is released and the graph thread stopped;
                // onResume opens it again.
                releaseCamera();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void refreshGraphView() {
        if (graphImage != null) {
            graphImage.setImageBitmap(graphBitmap);
        }
    }

    public void saveViewAsImage(View view, String fileName) {
        view.setDrawingCacheEnabled(true);
        Bitmap b = view.getDrawingCache();
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "Heart diagnosis");

        if (!file.exists()) {
            file.mkdirs();
        }
        File data = new File(file.getPath() + File.separator + fileName + ".png");
        try {
            // An existing file stops the save here, before the drawing cache is turned off again.
            if (!data.createNewFile()) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(data);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            new MediaScanNotifier(this, data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        view.setDrawingCacheEnabled(false);
    }

}
