/*
 * Turns camera preview frames into pulse readings through two detectors fed from the same frame.
 * processFrame averages the luma plane over a 16x16 grid, follows the largest patch of cells whose
 * brightness moves the same way, and turns rising-to-falling switches into beat periods;
 * computeBpm averages those into bpmEstimate, which is folded into averageBpm every 27 s.
 * onPreviewFrame then smooths a per-frame value from ImageStatistics, times beats over a 30 s
 * window and plots the level into CheckUpActivity.dataPoints. When the window ends, it classifies
 * rate and rhythm and updates CheckUpActivity's views and the static result flags. surfaceCreated
 * must run first, since it registers the preview callback, and surfaceChanged supplies the preview
 * size the second detector reads; most detector state is static and so is shared by every
 * instance.
 */
package heartrate.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import imaging.ImageStatistics;

import com.jjoe64.graphview.series.DataPoint;
import com.melnerex.heartar.R;
import com.melnerex.heartar.activity.CheckUpActivity;

import java.util.List;

/**
 * The lint check for a missing standard view constructor is silenced because the only constructor
 * also takes a Camera.
 */
@SuppressLint("ViewConstructor")
public class HeartRateCameraView extends SurfaceView implements
        SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "Camera";
    /**
     * Taken in the constructor; onPreviewFrame locks on it, so frame handling for one view runs
     * one frame at a time.
     */
    public final SurfaceHolder holder;
    private Camera camera;
    /**
     * Filled by surfaceChanged from the camera's preview size and passed to
     * ImageStatistics.computeIntensity; both stay 0 until then.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Exponentially smoothed level of the second detector, and its value at the last beat.
     */
    double smoothedLevel, previousSmooth;
    double riseDelta, fallDelta;
    /**
     * Weight kept from the previous smoothed level, so each new sample counts 0.8. Example:
     * smoothed 100 and sample 110 give 0.2*100 + 0.8*110 = 108.
     */
    double smoothing = 0.2;
    double latestReading, levelChange;
    /**
     * Number of beat intervals recorded in the current 30 s window; it also indexes the next free
     * slot of beatIntervals.
     */
    public static int beatCount;
    public static long[] beatIntervals = new long[150];
    public static double peakSum, levelSum;
    private static long intervalSum;
    /**
     * 1 while a 30 s window is running, 0 when the next frame must open a new one.
     */
    public static int measuring;
    private static long lastSampleTime;
    private static long measureStart;
    private static long lastBeatTime, lastInterval;
    private static double lastSmooth, lastValley, lastPeak;
    public static double latestValue, latestLevel;
    /**
     * Set to normal, caution or danger by the classification at the end of a window.
     */
    public static String resultStatus = "";
    /**
     * Running average of the 27 s estimates from processFrame; 0 means none has been folded in
     * yet.
     */
    public static int averageBpm;
    public static int resultValue;
    public static boolean arrhythmia, tachycardia, bradycardia;
    /**
     * Holds beatCount while the window's statistics are computed, then the final rate in beats per
     * minute; mean and sumSquaredDeviation use it as their element count.
     */
    public static int sampleCount;
    /**
     * Latest rate from computeBpm, or -1 while there are too few consistent periods.
     */
    public static int bpmEstimate = -1;

    /**
     * Set by surfaceCreated; frames are ignored until then.
     */
    private boolean surfaceReady = false;
    List<Camera.Size> supportedSizes;

    /**
     * Minimum swing the second detector needs between valley and peak; it starts at 0 and adapts
     * in onPreviewFrame.
     */
    public static double peakAmplitude;

    /**
     * Grid averages of the baseline frame that cellDiff is measured against; only replaced when
     * needRefine holds.
     */
    private final int[] prevCellBrightness = new int[16 * 16];
    private final int[] regionLabel = new int[16 * 16];
    private final int[] regionSize = new int[16 * 16];
    /**
     * Starts true so the first frame only seeds the baseline. It is set again on an uneven frame,
     * at the end of a 27 s window or after too many short periods, and cleared once a fresh
     * baseline is stored.
     */
    public boolean resetNeeded = true;
    /**
     * Ring of the last 32 accepted beat periods in ms; 0 marks an empty slot and periodIndex is
     * the next slot to overwrite.
     */
    private final int[] beatPeriods = new int[32];
    private int periodIndex = 0;

    /**
     * Returns null when there is no camera or reading its parameters throws; processFrame takes
     * null as a reason to skip the frame.
     */
    private Camera.Parameters getCameraParameters(Camera camera) {
        if (camera == null)
            return null;
        try {
            return camera.getParameters();
        } catch (Exception e) {
            return null;
        }
    }

    private final int[] cellBrightness = new int[16 * 16];
    private final int[] cellDiff = new int[16 * 16];
    /**
     * Sign, +1 or -1, of each region, indexed by label minus one like regionSize.
     */
    private final int[] regionSign = new int[16 * 16];

    /**
     * pulseStarted is false until the first rising-to-falling switch after a reset; lastTrend
     * carries the dominant direction from frame to frame; lastEdgeStamp is the time of the last
     * switch; windowStart opens the 27 s averaging window; noiseCount counts switches closer than
     * 200 ms.
     */
    private boolean pulseStarted = false;
    private int lastTrend = 0;
    private long lastEdgeStamp = 0;
    private long windowStart = -1;
    private int noiseCount = 0;

    /**
     * Drops outlier periods and returns beats per minute from the rest, or -1. At least three
     * filled slots are needed, only periods within 50 percent of their mean are kept, and at least
     * three must survive. Example: 800, 820, 780 and 1800 ms have mean 1050; the first three
     * differ by 23, 21 and 25 percent and stay, 1800 differs by 71 percent and is dropped, so
     * 60000*3/2400 gives 75.
     */
    private int computeBpm() {
        int count = 0, sum = 0;
        for (int i = 0; i < 32; i++) {
            if (beatPeriods[i] > 0) {
                count++;
                sum += beatPeriods[i];
            }
        }
        if (count < 3)
            return -1;
        int meanPeriod = sum / count;
        if (meanPeriod <= 0)
            return -1;
        int good = 0, goodSum = 0;
        int tolerance = 50;
        for (int i = 0; i < 32; i++) {
            int p = beatPeriods[i];
            if (p <= 0)
                continue;
            int diff = Math.abs(p - meanPeriod);
            // Integer percent of the mean; stored periods are at most 3000 ms, so diff*100 stays
            // small.
            if (diff * 100 / meanPeriod <= tolerance) {
                good++;
                goodSum += beatPeriods[i];
            }
        }
        if (good < 3 || goodSum <= 0)
            return -1;
        // Same as 60000 divided by the mean of the kept periods.
        int bpm = (int) (60000L * good / goodSum);
        return bpm > 0 ? bpm : -1;
    }

    /**
     * First detector. It reads only NV21 previews, whose first width*height bytes are the luma
     * plane. Each call either clears state after a reset request, closes a 27 s window, or
     * compares the frame's grid with the stored baseline to track the brightness trend.
     */
    public void processFrame(byte[] data, Camera camera) {
        if (camera == null)
            return;
        try {
            Camera.Parameters params = getCameraParameters(this.camera);
            if (params == null || params.getPreviewFormat() != ImageFormat.NV21)
                return;
            final long now = System.currentTimeMillis();
            // Decides at the end whether this frame's grid becomes the new baseline; cleared only
            // when the change found is too small to count.
            boolean needRefine = true;

            // After a reset request the detector state is cleared, and the grid built below is
            // only stored as the new baseline, since the diff block is skipped while resetNeeded
            // holds.
            if (resetNeeded) {
                pulseStarted = false;
                lastTrend = 0;
                bpmEstimate = -1;
                noiseCount = 0;
                windowStart = now;
            } else {
                long elapsed = now - windowStart;
                // Once 27 s have passed since windowStart, the window's estimate is folded into
                // averageBpm, a reset is requested and the frame is not analysed. Example:
                // estimates 70, 80 and 90 give 70, then 75, then (75+90)/2 = 82.
                if (now > windowStart && elapsed >= 27 * 1000) {
                    if (this.camera != null) {
                        resetNeeded = true;
                        if (bpmEstimate != -1) {
                            if (averageBpm == 0) {
                                averageBpm = bpmEstimate;
                            } else {
                                averageBpm = (averageBpm + bpmEstimate) / 2;
                            }
                        }
                    }
                    return;
                }
            }

            // Average luminance of a 16x16 grid over the Y plane
            Camera.Size size = params.getPreviewSize();
            // Cell bounds come from (i+1)*size/16, so cells differ by at most one pixel row or
            // column. Example: width 100 gives column ends 6, 12, 18, 25. A preview narrower or
            // shorter than 16 pixels yields empty cells, which stay at 0.
            int rowStart = 0;

            for (int row = 0; row < 16; row++) {
                int rowEnd = (row + 1) * size.height / 16;
                int colStart = 0;
                for (int col = 0; col < 16; col++) {
                    int colEnd = (col + 1) * size.width / 16;
                    int count = (colEnd - colStart) * (rowEnd - rowStart);
                    int idx = row * 16 + col;
                    cellBrightness[idx] = 0;
                    if (count > 0) {
                        for (int r = rowStart; r < rowEnd; r++) {
                            // Row r starts at r*width because NV21 stores the luma plane first,
                            // one byte per pixel, row after row.
                            int base = r * size.width;
                            for (int c = colStart; c < colEnd; c++) {
                                // & 0xFF reads the byte as 0..255 instead of a signed value.
                                int val = data[base + c] & 0xFF;
                                cellBrightness[idx] += val;
                            }
                        }
                        cellBrightness[idx] /= count;
                    }
                    colStart = colEnd;
                }
                rowStart = rowEnd;
            }

            // Largest step between an interior cell and its left or upper neighbour. Above 40 the
            // frame counts as too uneven: a reset is requested and the baseline is not updated.
            int maxGradient = 0;
            for (int row = 1; row < 15; row++) {
                for (int col = 1; col < 15; col++) {
                    int idx = row * 16 + col;
                    int gradH = 0, gradV = 0;
                    if (col > 0)
                        gradH = Math.abs(cellBrightness[idx] - cellBrightness[idx - 1]);
                    if (row > 0)
                        gradV = Math.abs(cellBrightness[idx] - cellBrightness[idx - 16]);
                    maxGradient = Math.max(maxGradient, Math.max(gradH, gradV));
                }
            }
            if (maxGradient > 40) {
                resetNeeded = true;
            } else {
                if (!resetNeeded) {
                    // Change of each cell against the baseline, positive when brighter.
                    for (int i = 0; i < 256; i++) {
                        cellDiff[i] = cellBrightness[i] - prevCellBrightness[i];
                    }
                    for (int i = 0; i < 256; i++) {
                        regionLabel[i] = 0;
                        regionSize[i] = 0;
                        regionSign[i] = 0;
                    }
                    // Group neighbouring cells whose brightness changed in the same direction
                    int regionCount = 0;
                    // A single forward pass over the interior cells. A cell that changed by at
                    // least one level and has no label opens a new region, then hands its label to
                    // its right, lower and lower-right neighbours if they changed the same way and
                    // are still unlabelled. Labels only flow forward, so a patch first reached
                    // from several places can end up as several regions. Border cells are skipped,
                    // and cells in column 14 or row 14 pass no label on in that direction.
                    for (int row = 1; row < 15; row++) {
                        for (int col = 1; col < 15; col++) {
                            int idx = row * 16 + col;
                            if (Math.abs(cellDiff[idx]) < 1)
                                continue;
                            if (regionLabel[idx] == 0) {
                                regionLabel[idx] = ++regionCount;
                                // Region arrays are indexed by label minus one, so label 1 uses
                                // slot 0.
                                regionSize[regionCount - 1] = 1;
                                regionSign[regionCount - 1] = cellDiff[idx] > 0 ? 1 : -1;
                            }
                            if (col < 15 - 1 && regionLabel[idx + 1] == 0) {
                                if ((cellDiff[idx] > 0 && cellDiff[idx + 1] >= 1) ||
                                        (cellDiff[idx] < 0 && cellDiff[idx + 1] <= -1)) {
                                    regionLabel[idx + 1] = regionLabel[idx];
                                    regionSize[regionLabel[idx] - 1]++;
                                }
                            }
                            if (row < 15 - 1 && regionLabel[idx + 16] == 0) {
                                if ((cellDiff[idx] > 0 && cellDiff[idx + 16] >= 1) ||
                                        (cellDiff[idx] < 0 && cellDiff[idx + 16] <= -1)) {
                                    regionLabel[idx + 16] = regionLabel[idx];
                                    regionSize[regionLabel[idx] - 1]++;
                                }
                            }
                            if (col < 15 - 1 && row < 15 - 1 && regionLabel[idx + 16 + 1] == 0) {
                                if ((cellDiff[idx] > 0 && cellDiff[idx + 16 + 1] >= 1) ||
                                        (cellDiff[idx] < 0 && cellDiff[idx + 16 + 1] <= -1)) {
                                    regionLabel[idx + 16 + 1] = regionLabel[idx];
                                    regionSize[regionLabel[idx] - 1]++;
                                }
                            }
                        }
                    }
                    // Picks the largest region; on equal sizes the one with the lower label wins.
                    int dominantTrend = 0, dominantSize = 0;
                    for (int i = 0; i < regionCount; i++) {
                        if (regionSize[i] > dominantSize) {
                            dominantSize = regionSize[i];
                            dominantTrend = regionSign[i];
                        }
                    }
                    // A trend counts only if its region has at least 20 cells: 19*100 = 1900 is
                    // below 1988, 20*100 = 2000 is not. Otherwise the previous trend is kept and
                    // needRefine is cleared, so the baseline stays put and small changes add up
                    // over later frames.
                    if (dominantTrend == 0 || (dominantSize * 100 < 1988)) {
                        dominantTrend = lastTrend;
                        needRefine = false;
                    } else {
                        needRefine = true;
                    }
                    // A switch from rising to falling brightness marks a beat
                    if (lastTrend > 0 && dominantTrend < 0) {
                        // The first switch after a reset only starts timing: the period ring is
                        // cleared and the 27 s window restarts from now.
                        if (!pulseStarted) {
                            pulseStarted = true;
                            periodIndex = 0;
                            bpmEstimate = -1;
                            windowStart = now;
                            for (int i = 0; i < 32; i++) {
                                beatPeriods[i] = 0;
                            }
                        } else {
                            long elapsed = now - lastEdgeStamp;
                            // Periods from 200 to 3000 ms, that is 300 down to 20 beats per
                            // minute, are stored, and each one lets noiseCount drop by one.
                            if (now > lastEdgeStamp && elapsed >= 200 && elapsed <= 3000) {
                                if (noiseCount > 0) noiseCount--;
                                int period = (int) elapsed;
                                beatPeriods[periodIndex] = period;
                                periodIndex = (periodIndex + 1) % 32;
                                int estimate = computeBpm();
                                if (estimate > 0) bpmEstimate = estimate;
                            } else if (now > lastEdgeStamp && elapsed < 200
                                    && ++noiseCount >= 10) {
                                // Reached when a switch comes under 200 ms after the previous one
                                // and noiseCount reaches 10; the frame ends here without storing a
                                // baseline.
                                bpmEstimate = -1;
                                if (this.camera != null) resetNeeded = true;
                                return;
                            }
                        }
                        // Every switch moves the stamp, including ones rejected as too long or too
                        // short, so the next period is measured from it.
                        lastEdgeStamp = now;
                    }
                    lastTrend = dominantTrend;
                }
                if (needRefine) {
                    // The current grid becomes the baseline and the reset request is cleared;
                    // skipped when the change was too small, so diffs keep building.
                    System.arraycopy(cellBrightness, 0, prevCellBrightness, 0, 256);
                    resetNeeded = false;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the rest of this frame's analysis is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Fields of the second detector. rising is 1 while no peak is armed and 0 once a large enough
     * rise has armed one; fallingCount is 1 from arming until the next fall is handled; stateFlag
     * is 0 only in the frame where a beat interval is taken; lastEdgeTime is when the last peak
     * was armed.
     */
    double lastLevelChange;
    private static long lastEdgeTime;
    private static int rising;
    private static int fallingCount;
    private static int stateFlag;

    /**
     * Camera callback for each preview frame. Frames are dropped until surfaceCreated has run and
     * while CheckUpActivity.measuringStopped is nonzero; otherwise the frame goes to processFrame
     * and then to the timed second detector, all under the holder lock.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!surfaceReady || holder == null)
            return;
        try {
            synchronized (holder) {
                if (CheckUpActivity.measuringStopped != 0)
                    return;
                processFrame(data, camera);

                // First frame of a session: start the 30 s clock and clear the accumulators.
                if (measuring == 0) {
                    measureStart = System.currentTimeMillis();
                    beatCount = 0;
                    intervalSum = 0L;
                    peakSum = 0.0;
                    levelSum = 0.0;
                    lastBeatTime = 0;
                }
                measuring = 1;

                // lastSampleTime still holds the previous sampled frame's time, so sampling goes
                // on up to the first frame taken more than 30 s after measureStart, and the frame
                // after that ends the window.
                if (measureStart + 30 * 1000 >= lastSampleTime) {
                    lastSampleTime = System.currentTimeMillis();
                    // computeIntensity gets a copy of the frame, with the height passed before the
                    // width.
                    double current = ImageStatistics.computeIntensity(
                            data.clone(),
                            previewHeight, previewWidth);
                    latestValue = current;
                    latestReading = current;
                    smoothedLevel = smoothing * smoothedLevel + (1 - smoothing)
                            * current;
                    levelChange = Math.abs(-lastSmooth + smoothedLevel);
                    // Not falling, or no peak armed: no beat can be taken in this frame.
                    if (lastSmooth <= smoothedLevel || rising == 1) {
                        stateFlag = 1;
                    } else {
                        long now = System.currentTimeMillis();
                        // A fall within 100 ms of arming disarms the peak without a beat.
                        if (now - lastEdgeTime <= 100) {
                            fallingCount = 0;
                            rising = 1;
                        } else if (Math.abs(lastSmooth - lastPeak) > peakAmplitude) {
                            if (Math.abs(lastSmooth - lastPeak) < 10.0)
                                peakAmplitude = Math.abs(lastSmooth - lastPeak) / 5.0;
                            // The first beat, while lastBeatTime is still 0, only starts the
                            // timing: with no interval taken, stateFlag stays 1 and nothing is
                            // recorded.
                            if (lastBeatTime != 0) {
                                lastInterval = now - lastBeatTime;
                                stateFlag = 0;
                            }
                            previousSmooth = smoothedLevel;
                            lastBeatTime = now;
                            rising = 1;
                            fallingCount = 0;
                            // The level before this fall becomes the valley that the next rise is
                            // measured from.
                            lastValley = lastSmooth;
                            riseDelta = lastValley - lastPeak;
                        } else {
                            // A fall too small to be a beat disarms the peak.
                            fallingCount = 0;
                            rising = 1;
                        }
                    }

                    // A rise of more than peakAmplitude above the last valley arms a peak at the
                    // previous level and stamps lastEdgeTime; fallingCount blocks re-arming until
                    // a fall has been handled.
                    if (lastSmooth < smoothedLevel && fallingCount != 1) {
                        long now = System.currentTimeMillis();
                        if (Math.abs(lastSmooth - lastValley) > peakAmplitude) {
                            lastEdgeTime = now;
                            fallingCount = 1;
                            rising = 0;
                            lastPeak = lastSmooth;
                            fallDelta = lastValley - lastPeak;
                        }
                    }
                    // stateFlag is 0 only in the frame where a beat after the first was just
                    // detected, so each interval is recorded once. beatIntervals holds 150 entries.
                    if (rising == 1 && stateFlag == 0) {
                        beatIntervals[beatCount] = lastInterval;
                        intervalSum += beatIntervals[beatCount];
                        beatCount++;
                    }

                    // Carry the levels into the next frame; latestLevel is also the value plotted.
                    lastSmooth = smoothedLevel;
                    lastLevelChange = levelChange;
                    latestLevel = smoothedLevel;
                    // Plotting starts once two beats, one interval, have been seen.
                    if (lastSampleTime - measureStart <= 30 * 1000 && beatCount >= 1) {
                        CheckUpActivity.dataPoints.add(new DataPoint(
                                CheckUpActivity.sampleCount, latestLevel));
                        CheckUpActivity.sampleCount++;
                    }
                } else {
                    // Window over: the flash is switched off, later frames are dropped through
                    // measuringStopped, the start button is restored, and measuring returns to 0
                    // so the next start opens a new window.
                    CheckUpActivity.cameraParameters
                            .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    CheckUpActivity.camera.setParameters(CheckUpActivity.cameraParameters);
                    CheckUpActivity.measuringStopped = 1;
                    CheckUpActivity.startButton
                            .setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_start, 0, 0);
                    CheckUpActivity.startButton.setText(R.string.b_start);
                    measuring = 0;
                    sampleCount = beatCount;
                    // Rhythm spread: the integer standard deviation of the intervals divided by
                    // the mean interval. intervalSum / beatCount is long division, so the ratio is
                    // taken against a truncated mean. mean() and stdDeviation read sampleCount,
                    // which is set to beatCount on the line just above. Fewer than two intervals
                    // have no spread: it counts as 0, and the rate alone gives the verdict.
                    double deviation = beatCount > 1 ? (stdDeviation(beatIntervals) / (intervalSum / beatCount)) : 0;
                    // The window lasts 30 s, so doubling the count of beat intervals gives beats
                    // per minute. Example: 36 intervals give 72 bpm.
                    int beatsPerMin = (beatCount * 2);
                    // From here on sampleCount holds the rate, not the interval count.
                    sampleCount = beatsPerMin;
                    // Classification by spread against 0.3 and rate against 60 and 100; each
                    // branch sets the four check-up views and the matching static flags. Example:
                    // 36 intervals with spread 0.07 give 72 bpm and the normal result.
                    if(deviation < 0.3 && beatsPerMin >= 60 && beatsPerMin <= 100) { // NORMAL
                        CheckUpActivity.arrhythmiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.arrhythmiaView.setText(R.string.arrhyth);

                        CheckUpActivity.bradycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.bradycardiaView.setText(R.string.brady);

                        CheckUpActivity.tachycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.tachycardiaView.setText(R.string.tachy);

                        CheckUpActivity.conditionView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.condition_ok, 0, 0);
                        CheckUpActivity.conditionView.setText(getResources().getString(R.string.condition));

                        resultStatus = "normal";
                        arrhythmia = false;
                        tachycardia = false;
                        bradycardia = false;
                    } else if (deviation < 0.3 && beatsPerMin > 60 && beatsPerMin > 100) { // rhythmical, tachycardia
                        // Regular rhythm above 100 bpm.
                        CheckUpActivity.arrhythmiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.arrhythmiaView.setText(R.string.arrhyth);
                        CheckUpActivity.bradycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.bradycardiaView.setText(R.string.brady);

                        CheckUpActivity.tachycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.tachycardiaView.setText(R.string.tachy);
                        CheckUpActivity.conditionView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.condition_pok, 0, 0);
                        CheckUpActivity.conditionView.setText(getResources().getString(R.string.condition));
                        resultStatus = "caution";
                        arrhythmia = false;
                        tachycardia = true;
                        bradycardia = false;
                    } else if (deviation < 0.3 && beatsPerMin < 60) { // rhythmical, bradycardia
                        // Regular rhythm under 60 bpm.
                        CheckUpActivity.arrhythmiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.arrhythmiaView.setText(R.string.arrhyth);

                        CheckUpActivity.bradycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.bradycardiaView.setText(R.string.brady);

                        CheckUpActivity.tachycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.tachycardiaView.setText(R.string.tachy);
                        CheckUpActivity.conditionView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.condition_pok, 0, 0);
                        CheckUpActivity.conditionView.setText(getResources().getString(R.string.condition));

                        resultStatus = "caution";
                        arrhythmia = false;
                        tachycardia = false;
                        bradycardia = true;
                    } else if (deviation > 0.3 && beatsPerMin <60) { // Bradycardia unrhythmical
                        // Irregular rhythm under 60 bpm.
                        CheckUpActivity.arrhythmiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.arrhythmiaView.setText(R.string.arrhyth);

                        CheckUpActivity.bradycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.bradycardiaView.setText(R.string.brady);

                        CheckUpActivity.tachycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.tachycardiaView.setText(R.string.tachy);
                        CheckUpActivity.conditionView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.condition_ko, 0, 0);
                        CheckUpActivity.conditionView.setText(getResources().getString(R.string.condition));
                        resultStatus = "danger";
                        arrhythmia = true;
                        tachycardia = false;
                        bradycardia = true;

                    } else if (deviation > 0.3 && beatsPerMin >= 60 && beatsPerMin <= 100) { // unrhythmical
                        // Irregular rhythm from 60 to 100 bpm.
                        CheckUpActivity.arrhythmiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.arrhythmiaView.setText(R.string.arrhyth);

                        CheckUpActivity.bradycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.bradycardiaView.setText(R.string.brady);

                        CheckUpActivity.tachycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.tachycardiaView.setText(R.string.tachy);
                        CheckUpActivity.conditionView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.condition_ko, 0, 0);
                        CheckUpActivity.conditionView.setText(getResources().getString(R.string.condition));

                        resultStatus = "danger";
                        arrhythmia = true;
                        tachycardia = false;
                        bradycardia = false;

                    } else if (deviation > 0.3 && beatsPerMin > 60 && beatsPerMin > 100) { // Tachycardia unrhythmical
                        // Irregular rhythm above 100 bpm.
                        CheckUpActivity.arrhythmiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.arrhythmiaView.setText(R.string.arrhyth);
                        CheckUpActivity.bradycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ok, 0, 0);
                        CheckUpActivity.bradycardiaView.setText(R.string.brady);

                        CheckUpActivity.tachycardiaView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.checkup_ko, 0, 0);
                        CheckUpActivity.tachycardiaView.setText(R.string.tachy);
                        CheckUpActivity.conditionView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.condition_ko, 0, 0);
                        CheckUpActivity.conditionView.setText(getResources().getString(R.string.condition));
                        resultStatus = "danger";
                        arrhythmia = true;
                        tachycardia = true;
                        bradycardia = false;
                    }
                    // Accumulators are cleared for the next window, as the start of a window also
                    // does.
                    beatCount = 0;
                    intervalSum = 0L;
                    peakSum = 0.0;
                    levelSum = 0.0;
                    lastBeatTime = 0;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps the camera, registers this view for surface events and asks for a push-buffer surface;
     * the preview itself starts in surfaceCreated.
     */
    public HeartRateCameraView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Swaps the camera, stores its supported preview sizes, requests a new layout and turns on
     * auto focus when the camera lists it. A null camera is only stored.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
            requestLayout();

            Camera.Parameters params = this.camera.getParameters();
            List<String> modes = params.getSupportedFocusModes();

            if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                this.camera.setParameters(params);
            }
        }
    }

    /**
     * Runs the preview setup once: surfaceReady blocks a repeat and lets onPreviewFrame start
     * working. The display is turned 90 degrees, the preview is drawn on this holder and this view
     * is registered for frames.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            synchronized (this) {
                if (!surfaceReady) {
                    setWillNotDraw(false);
                    surfaceReady = true;
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                    camera.setPreviewCallback(this);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Leaves the camera, preview and callback as they are.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Records the current preview size for the second detector, writes it back with 60 Hz
     * antibanding and restarts the preview with this view as callback; failures are logged under
     * TAG.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewWidth, previewHeight);
            params.setAntibanding(Camera.Parameters.ANTIBANDING_60HZ);
            camera.setParameters(params);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Averages the first sampleCount entries, not the whole array, with long division, so
     * sampleCount has to be set before the call.
     */
    public static long mean(long[] m) {
        long sum = 0;
        for (int i = 0; i < sampleCount; i++) {
            sum += m[i];
        }
        return sum / sampleCount;
    }

    /**
     * Integer square root of the sample variance, returned as a double with no fraction. Example:
     * 800, 900 and 1000 with sampleCount 3 give mean 900, squares 10000 + 0 + 10000, variance
     * 20000/2 = 10000 and deviation 100.
     */
    public static double stdDeviation(long[] m) {
        return sqrt(variance(m));
    }

    /**
     * Truncates toward zero: 99 gives 9.
     */
    public static long sqrt(long n) {
        return (long) Math.sqrt(n);
    }

    /**
     * Sample variance around the truncated mean.
     */
    public static long variance(long[] m) {
        return sumSquaredDeviation(m, mean(m));
    }

    /**
     * Sums squared distances from the given mean over the first sampleCount entries and divides by
     * sampleCount - 1.
     */
    public static long sumSquaredDeviation(long[] m, long mean) {
        long sum = 0;
        for (int i = 0; i < sampleCount; i++) {
            sum += (mean - m[i]) * (mean - m[i]);
        }
        return sum / (sampleCount - 1);
    }

}
