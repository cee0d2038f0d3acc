package com.melnerex.heartar.service;

import util.ActivityStyler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.melnerex.heartar.R;
import com.melnerex.heartar.activity.StatisticsActivity;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import database.StatisticsDbHelper;

/**
 * Foreground heart-rate monitor: reads the camera preview with the flash on, finds beats as
 * luminance sign reversals over a 16x16 grid, and reports state through a pending intent. A null
 * mCamera while Running means the measurement has ended.
 */
public class HeartARService extends Service {

	//----------------------------------------------------------------------------
	// Fingertip detection constants
	//----------------------------------------------------------------------------

	/**
	 * Sampling grid dimensions (NxN) for fingertip detection.
	 * The camera frame is divided into TOUCH_SAMPLING x TOUCH_SAMPLING
	 * rectangular regions; average luminance is computed for each.
	 */
	private final int TOUCH_SAMPLING = 16;

	/**
	 * Maximum allowed difference between adjacent averaged areas
	 * before forcing a new baseline capture.
	 */
	private final int TOUCH_MAX_DIFF_AREAS = 40;


	//----------------------------------------------------------------------------
	// Heart rate detection
	//----------------------------------------------------------------------------

	/** Longest interval between two beats accepted as valid, in milliseconds. */
	private final long MAX_BEAT_INTERVAL_MS = 3000;

	/** Shortest interval between two beats accepted as valid, in milliseconds. */
	private final long MIN_BEAT_INTERVAL_MS = 200;

	/** Minimum number of beat intervals required before reporting a heart rate. */
	private final int CALC_RATE_MINIMUM_NUMBER_MEASURE = 3;

	/** Duration of a measurement in milliseconds. */
	private final long TIME_OUT = 15000;

	/** Number of too-short beat intervals after which the fingertip is considered lost. */
	private final int MAX_SHORT_INTERVALS = 10;


	//----------------------------------------------------------------------------
	// Camera and image processing state
	//----------------------------------------------------------------------------

	/** Component label of each grid cell, 0 when the cell is not labelled. */
	private final int[] cellLabels = new int[256];

	/** Sign (1 or -1) of the luminance change of each component. */
	private final int[] componentSigns = new int[256];

	/** Number of cells in each component. */
	private final int[] componentSizes = new int[256];

	/** Whether a new baseline capture is needed (finger placement changed). */
	private boolean capture_needed = true;

	public volatile Camera mCamera = null;


	//----------------------------------------------------------------------------
	// Heart rate measurement state
	//----------------------------------------------------------------------------

	/** Circular buffer storing the last beat-to-beat intervals in milliseconds. */
	private final int[] beatIntervals = new int[32];

	/** Write index for the circular interval buffer. */
	private int intervalIndex = 0;

	/** Heart rate of the current measurement in BPM, or -1 if none yet. */
	private int _lastConfirmedBPM = -1;

	/** Sound played on each detected heartbeat. */
	private int pulseSoundId = 0;
	private SoundPool pulseSoundPool = null;

	/** Average luminance of each sampling cell of the current frame. */
	private final int[] cellAverages = new int[256];

	/** Difference of each cell's average against the baseline. */
	private final int[] cellDiffs = new int[256];

	/** Cell averages of the baseline frame. */
	private final int[] baselineAverages = new int[256];

	/** Whether a first beat has been seen in the current measurement. */
	private boolean firstBeatSeen = false;


	//----------------------------------------------------------------------------
	// Service lifecycle
	//----------------------------------------------------------------------------

	/** Whether the monitoring session is currently active. */
	public volatile boolean Running = false;

	/** Sign of the dominant luminance change of the previous frame. */
	private int prevSign = 0;

	/** Flag set when the finger has been lost (too many too-short beat intervals). */
	public boolean _fingertipLost = false;

	/** Last reported heart rate in BPM, or -1 if none. */
	public int _rawBPM = -1;

	/** Whether the last reported heart rate has already been saved. */
	public boolean _rateSaved = false;

	/** Timestamp of the last beat detection in milliseconds. */
	private long _last_beat_time = 0;

	/** Timestamp at which the current measurement started, for timeout handling. */
	private long _last_measure_time = -1;

	/** Count of too-short beat intervals (for finger-lost detection). */
	private int shortIntervalCount = 0;

	/** Monitoring wake-lock, null when not held. */
	PowerManager.WakeLock wlock = null;

	/** Handle to the device power manager. */
	PowerManager pmgr = null;


	//----------------------------------------------------------------------------
	// Inter-process communication
	//----------------------------------------------------------------------------

	/** Intent carrying the status extras. */
	private Intent notifyIntent = null;

	/** Pending intent through which the status intent is sent. */
	private PendingIntent notifyPendingIntent = null;


	//----------------------------------------------------------------------------
	// Heart rate calculation
	//----------------------------------------------------------------------------

	/**
	 * Compute the current heart rate (BPM) from the stored inter-beat intervals.
	 *
	 * The method uses a two-pass outlier-rejection approach:
	 *   1. Compute the mean of all positive intervals.
	 *   2. Keep only intervals within 50 % of the mean.
	 *   3. Compute BPM from the mean of the kept intervals.
	 *
	 * @return heart rate in BPM, or -1 if insufficient valid intervals
	 */
	private int computeBpm() {
		// Pass 1: compute the mean of all positive intervals
		int sum = 0;
		int count = 0;
		for (int i = 0; i < beatIntervals.length; i++) {
			if (beatIntervals[i] > 0) {
				count++;
				sum += beatIntervals[i];
			}
		}

		// Reject if not enough data
		if (count < CALC_RATE_MINIMUM_NUMBER_MEASURE) {
			return -1;
		}

		// count is at least 3 here, so there is no division by zero. Zeros in the buffer mark
		// unused slots and are skipped.
		int avg = sum / count;
		if (avg <= 0)
			return -1;

		// Pass 2: keep only intervals within 50 % of the mean
		int recount = 0;
		int resum = 0;
		for (int i = 0; i < beatIntervals.length; i++) {
			// Integer percentage deviation from the mean. With avg 800, intervals from 400 to 1200
			// ms are kept and 1300 is dropped.
			if (beatIntervals[i] > 0 && Math.abs(beatIntervals[i] - avg) * 100 / avg <= 50) {
				recount++;
				resum += beatIntervals[i];
			}
		}

		// Need at least CALC_RATE_MINIMUM_NUMBER_MEASURE intervals to report
		if (recount >= CALC_RATE_MINIMUM_NUMBER_MEASURE && resum > 0) {
			// Convert the summed intervals to BPM: total beats / total time * 60000
			int bpm = (int) (recount * 60000L / resum);
			if (bpm <= 0)
				return -1;
			return bpm;
		}

		return -1;
	}


	//----------------------------------------------------------------------------
	// Camera helpers
	//----------------------------------------------------------------------------

	/**
	 * Release the camera: stop preview, disable flash, and clear callbacks.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Disable flash when releasing the camera
			if (ActivityStyler.isFlashEnabled()) {
				try {
					Camera.Parameters flashParams = safeParameters(mCamera);
					if (flashParams != null) {
						try {
							flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The flash is switched off before release. Otherwise the torch can stay
						// lit after the camera is freed.
						mCamera.setParameters(flashParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				mCamera.setPreviewCallback(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera = null;
		}
	}

	/**
	 * Start the camera: open, configure resolution, fps, format, and flash,
	 * then attach the preview callback and begin streaming.
	 */
	private void startCamera() {
		if (mCamera != null)
			releaseCamera();

		// Force a new baseline capture whenever the camera is (re-)opened
		capture_needed = true;

		mCamera = openCamera();
		if (mCamera == null)
			return;

		// Enable flash (torch, or on as fallback)
		if (ActivityStyler.isFlashEnabled()) {
			try {
				Camera.Parameters flashParams = safeParameters(mCamera);
				if (flashParams != null) {
					List<String> supported = flashParams.getSupportedFlashModes();
					// Torch keeps the LED on continuously. FLASH_MODE_ON is the fallback when
					// torch is not listed.
					String desired = supported.contains(Camera.Parameters.FLASH_MODE_TORCH)
							? Camera.Parameters.FLASH_MODE_TORCH
							: Camera.Parameters.FLASH_MODE_ON;
					flashParams.setFlashMode(desired);
					mCamera.setParameters(flashParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Select the smallest supported preview resolution of at least 12800 pixels
			Camera.Parameters params1 = safeParameters(mCamera);
			if (params1 != null) {
				List<Camera.Size> sizesList = params1.getSupportedPreviewSizes();
				if (sizesList.size() > 0) {
					Camera.Size bestSize = sizesList.get(0);
					int bestArea = bestSize.height * bestSize.width;
					for (int i = 0; i < sizesList.size(); i++) {
						Camera.Size size = sizesList.get(i);
						int area = size.height * size.width;
						if (area > bestArea) {
							bestSize = size;
							bestArea = area;
						}
					}
					// If no size exceeds 12800 pixels, the largest one is kept. Otherwise each
					// smaller size of at least 12800 replaces the choice, so the smallest
					// qualifying size wins. For example, 160x120 (19200) is chosen over 320x240.
					if (bestArea > 12800) {
						for (int i = 0; i < sizesList.size(); i++) {
							Camera.Size size = sizesList.get(i);
							int area = size.height * size.width;
							if ((area >= 12800) && (area < bestArea)) {
								bestSize = size;
								bestArea = area;
							}
						}
					}
					params1.setPreviewSize(bestSize.width, bestSize.height);
					mCamera.setParameters(params1);
				}
			}

			// Choose the last preview fps range listed
			try {
				Camera.Parameters params2 = safeParameters(mCamera);
				if (params2 != null) {
					List<int[]> fpsRanges = params2.getSupportedPreviewFpsRange();
					if (fpsRanges.size() > 0) {
						// The last listed range is used without comparing values.
						int[] fpsRange = fpsRanges.get(fpsRanges.size() - 1);
						params2.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
						mCamera.setParameters(params2);
					}
				}

				// Set NV21 preview format for YUV data
				Camera.Parameters params3 = safeParameters(mCamera);
				if (params3 != null) {
					params3.setPreviewFormat(ImageFormat.NV21);
					mCamera.setParameters(params3);
				}

				// Attach the frame callback and start the preview
				try {
					// Clears any earlier callback before attaching the new one, so frames never
					// reach a stale handler.
					mCamera.setPreviewCallback(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					mCamera.setPreviewCallback(new Camera.PreviewCallback() {
						@Override
						public void onPreviewFrame(byte[] data, Camera camera) {
							processFrame(data, camera);
						}
					});
					mCamera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					releaseCamera();
				}
			} catch (Exception e) {
				e.printStackTrace();
				releaseCamera();
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
	}

	/**
	 * Check whether the device has a camera system feature.
	 *
	 * @return true if a camera is available
	 */
	private boolean hasCamera() {
		try {
			return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Open the best available camera (back preferred, then front).
	 *
	 * @return a Camera instance, or null if no camera is available
	 */
	private Camera openCamera() {
		Camera c = openCameraFacing(true);
		if (c == null) {
			c = openCameraFacing(false);
		}
		return c;
	}

	/** Safely get camera parameters, returning null on failure. */
	private Camera.Parameters safeParameters(Camera cam) {
		if (cam == null)
			return null;
		try {
			return cam.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Open a camera matching the requested facing.
	 *
	 * @param wantBack if true, open a back-facing camera; otherwise a front-facing one
	 * @return a Camera instance, or null if none available
	 */
	private Camera openCameraFacing(boolean wantBack) {
		// Without the camera feature, this returns null and start_service stops the service.
		if (!hasCamera())
			return null;
		Camera cam = null;
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
				Camera.getCameraInfo(id, info);
				boolean match = (wantBack && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
						|| (!wantBack && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
				if (match) {
					try {
						// If a matching camera fails to open, the loop moves on to the next id of
						// the same facing.
						cam = Camera.open(id);
						if (cam != null)
							return cam;
					} catch (Exception ignore) {
						// try next camera id
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cam = null;
		}
		return cam;
	}


	//----------------------------------------------------------------------------
	// Widget persistence helpers
	//----------------------------------------------------------------------------

	/**
	 * Retrieve the last measured heart rate stored in shared preferences.
	 *
	 * @param ctxt the application context
	 * @return the last rate, or -1 if none stored
	 */
	synchronized static public int getWidgetLastRate(Context ctxt) {
		SharedPreferences settings = ctxt.getSharedPreferences("HeartRateMonitorPreferences", Context.MODE_PRIVATE);
		return settings.getInt("widgetLastEventRate", -1);
	}

	/**
	 * Initialize the sound pool used for beat feedback.
	 */
	private void initSound() {
		try {
			if (pulseSoundPool == null) {
				// A single stream, so a new beep cuts off one that is still playing.
				pulseSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
				pulseSoundId = pulseSoundPool.load(this, R.raw.sound_rate, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			pulseSoundPool = null;
		}
	}

	/**
	 * Play a short sound to signal a detected heartbeat.
	 * Respects the user's sound preference.
	 */
	private void playBeep() {
		try {
			if (ActivityStyler.isSoundEnabled() && pulseSoundPool != null) {
				pulseSoundPool.play(pulseSoundId, 1, 1, 0, 0, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persist the latest heart rate to shared preferences for widget display.
	 *
	 * @param ctxt      the application context
	 * @param rateMeasured the measured BPM value
	 */
	synchronized static public void saveWidgetLastRate(Context ctxt, int rateMeasured) {
		SharedPreferences settings = ctxt.getSharedPreferences("HeartRateMonitorPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = settings.edit();
		preferencesEditor.putInt("widgetLastEventRate", rateMeasured);
		// apply() writes asynchronously. The value is readable at once from the same preferences
		// instance.
		preferencesEditor.apply();
	}


	//----------------------------------------------------------------------------
	// Service binding
	//----------------------------------------------------------------------------

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (pulseSoundPool != null) {
			pulseSoundPool.release();
			pulseSoundPool = null;
		}
		super.onDestroy();
	}


	//----------------------------------------------------------------------------
	// Service lifecycle
	//----------------------------------------------------------------------------

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		if (!Running) {
			// Start a new monitoring session
			try {
				// If the extras are missing, these stay null and the send in send_rate throws into
				// its own catch, so no status is delivered.
				notifyIntent = intent.getParcelableExtra("ServiceIntent");
				notifyPendingIntent = intent.getParcelableExtra("ServiceDEFAULTIntent");
			} catch (Exception e) {
				e.printStackTrace();
				notifyPendingIntent = null;
			}
			start_service();
		} else {
			// A measurement in progress keeps running; a finished one opens the
			// statistics, unless the fingertip was lost; otherwise stop the service.
			if (mCamera == null) {
				if (!_fingertipLost) {
					openStatistics();
					return result;
				}
			} else if (!capture_needed) {
				return result;
			}
			stop_service();
		}
		return result;
	}

	/**
	 * Stop this service and open the statistics activity in a new task.
	 */
	public void openStatistics() {
		stop_service();
		try {
			Intent intent = new Intent(this, StatisticsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop monitoring: release the camera, wake-lock, and self-stop the service.
	 */
	public void stop_service() {
		releaseCamera();
		releaseWakeLock();
		Running = false;
		stopSelf();
	}

	/**
	 * Release the monitoring wake-lock if it is held.
	 */
	public void releaseWakeLock() {
		try {
			// Clearing wlock afterwards lets acquire_wakelock create a new lock next session.
			if (pmgr != null && wlock != null)
				wlock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		wlock = null;
	}


	//----------------------------------------------------------------------------
	// Heart rate state reporting
	//----------------------------------------------------------------------------

	/**
	 * Send a status intent reporting the current heart rate, state,
	 * and remaining measurement time in seconds.
	 */
	public void send_rate() {
		try {
			int remaining = (int) (TIME_OUT / 1000);
			int rate;
			int state;

			// WState codes: 0 idle, 1 waiting for a baseline, 2 measuring, 3 fingertip lost, 4
			// done.
			if (!Running) {
				// Session not started yet
				rate = getWidgetLastRate(this);
				state = 0;
			} else if (mCamera == null) {
				// Session ended (finger lost or measurement complete)
				if (_fingertipLost) {
					rate = -1;
					state = 3;
				} else {
					rate = _rawBPM;
					state = 4;
				}
			} else if (capture_needed) {
				// Camera active but waiting for a stable baseline
				rate = _rawBPM;
				state = 1;
			} else {
				// Active measurement
				rate = _lastConfirmedBPM;
				state = 2;
				// Rounds the remaining time to the nearest second and clamps it to 0..15. After
				// 4300 ms: (15000-4300+500)/1000 = 11.
				remaining = Math.min(Math.max(0,
						(int) ((TIME_OUT - (System.currentTimeMillis() - _last_measure_time) + 500L) / 1000L)),
						(int) (TIME_OUT / 1000));
			}

			notifyIntent.putExtra("WLastMeasure", rate);
			notifyIntent.putExtra("WState", state);
			notifyIntent.putExtra("WSState", remaining);
			notifyPendingIntent.send(this, 0, notifyIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//----------------------------------------------------------------------------
	// Main worker thread
	//----------------------------------------------------------------------------

	class MainWorker implements Runnable {
		private int delay;

		public MainWorker() {
			delay = 15000;
		}

		@Override
		public void run() {
			send_rate();

			// Polling loop: reports the state, saves the result once the camera
			// is released and stops the service after a delay.
			while (Running) {
				try {
					Thread.sleep(300);

					// The released camera is the end-of-measurement signal. The result is saved
					// once, and then about 50 polls of 300 ms (15000 ms) still report the final
					// state before the service stops.
					if (mCamera == null) {
						if (!_fingertipLost && _rawBPM <= 0) {
							// Nothing was measured, just quit
							stop_service();
							continue;
						}
						// Save the result once
						if (_rawBPM > 0 && !_rateSaved) {
							// _rateSaved prevents duplicate rows. The fingertip-lost path sets it
							// to true so that nothing is stored.
							saveWidgetLastRate(HeartARService.this, _rawBPM);
							saveMeasurement();
							_rateSaved = true;
						}
						delay -= 300;
						if (delay <= 0) {
							stop_service();
							continue;
						}
					} else {
						// Re-arms the post-measurement delay whenever a camera is open again.
						delay = 15000;
					}
					send_rate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			send_rate();
		}
	}

	/**
	 * Start the monitoring session: initialize sound, open camera,
	 * and begin the main worker thread.
	 */
	private void start_service() {
		// The widget starts this service as a foreground service, so it must say so at once.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("HeartAR", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		startForeground(1, new NotificationCompat.Builder(this, "HeartAR").setSmallIcon(R.drawable.measure)
				.setContentTitle(getString(R.string.action2)).build());
		ActivityStyler.applyTheme(getApplicationContext());
		initSound();
		startCamera();
		// Running is set only after the camera opened. Without a camera, the service stops at
		// once.
		if (mCamera != null) {
			Running = true;
			pmgr = getPowerManager();
			acquire_wakelock();
			// One worker thread runs per session. It ends when Running turns false; the pool, shut
			// down once the task is in, then lets its thread end too.
			ExecutorService worker = Executors.newFixedThreadPool(1);
			worker.execute(new MainWorker());
			worker.shutdown();
		} else {
			Running = false;
			stopSelf();
		}
	}

	//----------------------------------------------------------------------------
	// Wake-lock management
	//----------------------------------------------------------------------------

	/**
	 * Get the device power manager.
	 *
	 * @return a PowerManager instance, or null on failure
	 */
	public PowerManager getPowerManager() {
		try {
			return (PowerManager) getSystemService(Context.POWER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Acquire a screen-dim wake-lock that wakes the device, to keep the
	 * screen on during monitoring.
	 */
	public void acquire_wakelock() {
		try {
			if (pmgr != null && wlock == null) {
				// The dim-screen lock wakes the device and leaves the screen on briefly after
				// release, so the user can see the result.
				wlock = pmgr.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE,
						"HeartARWakeLock:");
				wlock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//----------------------------------------------------------------------------
	// Image processing pipeline
	//----------------------------------------------------------------------------

	/**
	 * Process a single camera preview frame for fingertip detection.
	 *
	 * Pipeline:
	 *   1. Check timeout and reset the measurement while a baseline is pending
	 *   2. Compute NxN average luminance for the whole frame
	 *   3. Detect inconsistent fingertip placement (adjacent area difference check)
	 *   4. Group changed cells against the baseline into connected components
	 *   5. Detect a sign reversal of the largest component to identify a beat
	 *   6. Store the current averages as the new baseline when appropriate
	 *
	 * @param data the NV21 preview frame data
	 * @param c    the camera delivering the frame
	 */
	public void processFrame(final byte[] data, final Camera c) {
		if (c == null)
			return;
		try {
			Camera.Parameters parameters = safeParameters(mCamera);
			if (parameters == null)
				return;
			// Frames are processed only when the NV21 layout is confirmed, because the luminance
			// indexing relies on it.
			if (parameters.getPreviewFormat() != ImageFormat.NV21)
				return;

			long frameTime = System.currentTimeMillis();

			// Timeout check
			if (capture_needed) {
				// A new baseline is pending: restart the measurement state
				prevSign = 0;
				firstBeatSeen = false;
				_lastConfirmedBPM = -1;
				shortIntervalCount = 0;
				_last_measure_time = frameTime;
			} else if (frameTime > _last_measure_time) {
				long elapsed = frameTime - _last_measure_time;
				if (elapsed >= TIME_OUT) {
					if (mCamera != null)
						releaseCamera();
					return;
				}
			}

			// Calculate average luminance (Y plane) for the NxN sampling grid
			Camera.Size previewSize = parameters.getPreviewSize();
			int rowEnd = 0;
			for (int y = 0; y < TOUCH_SAMPLING; y++) {
				int rowStart = rowEnd;
				// Cell bounds use integer division, so the remainder is spread across cells. With
				// height 120, row 0 covers pixels 0..6 and row 1 covers 7..14. A dimension below
				// 16 gives zero-area cells, which stay at 0.
				rowEnd = previewSize.height * (y + 1) / TOUCH_SAMPLING;
				int colEnd = 0;
				for (int x = 0; x < TOUCH_SAMPLING; x++) {
					int colStart = colEnd;
					colEnd = previewSize.width * (x + 1) / TOUCH_SAMPLING;
					int area = (colEnd - colStart) * (rowEnd - rowStart);
					int cell = y * TOUCH_SAMPLING + x;
					cellAverages[cell] = 0;
					if (area > 0) {
						for (int j = rowStart; j < rowEnd; j++)
							for (int k = colStart; k < colEnd; k++)
								cellAverages[cell] += data[previewSize.width * j + k] & 0xFF;
						cellAverages[cell] /= area;
					}
				}
			}

			// Check for inconsistent fingertip placement between neighboring areas
			int areaDiff = 0;
			// Only inner cells are compared, so the outer ring of the grid never triggers a
			// recapture. Inside this loop, col and row are always at least 1.
			for (int row = 1; row < TOUCH_SAMPLING - 1; row++) {
				for (int col = 1; col < TOUCH_SAMPLING - 1; col++) {
					int cell = row * TOUCH_SAMPLING + col;
					// Difference with the left neighbor
					int difH = 0;
					if (col > 0)
						difH = Math.abs(cellAverages[cell] - cellAverages[cell - 1]);
					// Difference with the upper neighbor
					int difV = 0;
					if (row > 0)
						difV = Math.abs(cellAverages[cell] - cellAverages[cell - TOUCH_SAMPLING]);
					// Keep the maximum difference seen so far
					areaDiff = Math.max(areaDiff, Math.max(difH, difV));
				}
			}
			// A jump of more than 40 levels between neighbouring cells is treated as the fingertip
			// not covering the lens evenly. The frame is dropped and a new baseline is requested.
			if (areaDiff > TOUCH_MAX_DIFF_AREAS) {
				capture_needed = true;
				return;
			}

			boolean updateBaseline = true;
			if (!capture_needed) {
				// Difference of each cell against the baseline
				for (int cell = 0; cell < 256; cell++) {
					cellDiffs[cell] = cellAverages[cell] - baselineAverages[cell];
				}
				for (int cell = 0; cell < 256; cell++) {
					cellLabels[cell] = 0;
					componentSizes[cell] = 0;
					componentSigns[cell] = 0;
				}

				// Group changed inner cells of the same sign into components
				int componentCount = 0;
				for (int row = 1; row < TOUCH_SAMPLING - 1; row++) {
					for (int col = 1; col < TOUCH_SAMPLING - 1; col++) {
						int cell = row * TOUCH_SAMPLING + col;
						// Every cell that differs from the baseline by at least one level is
						// labelled. Only the size threshold below filters out noise.
						if (Math.abs(cellDiffs[cell]) >= 1) {
							if (cellLabels[cell] == 0) {
								componentCount++;
								cellLabels[cell] = componentCount;
								// Labels start at 1 so that 0 can mean unlabelled. Per-component
								// arrays are indexed by label-1.
								componentSizes[componentCount - 1] = 1;
								componentSigns[componentCount - 1] = cellDiffs[cell] > 0 ? 1 : -1;
							}
							// Right neighbor
							if (col < TOUCH_SAMPLING - 2) {
								int next = cell + 1;
								if (cellLabels[next] == 0) {
									int diff = cellDiffs[cell];
									// && binds tighter than ||, so this means same sign as the
									// current cell with a magnitude of at least 1.
									if (diff > 0 && cellDiffs[next] >= 1 || diff < 0 && cellDiffs[next] <= -1) {
										cellLabels[next] = cellLabels[cell];
										componentSizes[cellLabels[cell] - 1]++;
									}
								}
							}
							// Lower neighbor
							if (row < TOUCH_SAMPLING - 2) {
								int next = cell + TOUCH_SAMPLING;
								if (cellLabels[next] == 0) {
									int diff = cellDiffs[cell];
									if (diff > 0 && cellDiffs[next] >= 1 || diff < 0 && cellDiffs[next] <= -1) {
										cellLabels[next] = cellLabels[cell];
										componentSizes[cellLabels[cell] - 1]++;
									}
								}
							}
							// Lower-right neighbor
							if (col < TOUCH_SAMPLING - 2 && row < TOUCH_SAMPLING - 2) {
								int next = cell + TOUCH_SAMPLING + 1;
								if (cellLabels[next] == 0) {
									int diff = cellDiffs[cell];
									if (diff > 0 && cellDiffs[next] >= 1 || diff < 0 && cellDiffs[next] <= -1) {
										cellLabels[next] = cellLabels[cell];
										componentSizes[cellLabels[cell] - 1]++;
									}
								}
							}
						}
					}
				}

				// Sign of the largest component
				int sign = 0;
				int largest = 0;
				for (int k = 0; k < componentCount; k++) {
					int size = componentSizes[k];
					if (size > largest) {
						sign = componentSigns[k];
						largest = size;
					}
				}
				// 1988/100 rounds up to 20, so the largest component needs at least 20 of the 196
				// inner cells (14x14) before its sign counts. Smaller changes keep the previous
				// sign and the old baseline.
				if (sign != 0 && largest * 100 >= 1988) {
					updateBaseline = true;
				} else {
					// No significant change: keep the previous sign and the baseline
					sign = prevSign;
					updateBaseline = false;
				}

				// Beat detection: sign reversal from positive to negative
				if (prevSign > 0 && sign < 0) {
					if (firstBeatSeen) {
						_fingertipLost = false;
						long interval = frameTime - _last_beat_time;
						// Accepted intervals of 200..3000 ms correspond to 300..20 BPM.
						if (frameTime > _last_beat_time && interval >= MIN_BEAT_INTERVAL_MS
								&& interval <= MAX_BEAT_INTERVAL_MS) {
							// Valid beat interval: wear down the short-interval count
							if (shortIntervalCount > 0) {
								shortIntervalCount--;
							}
							// A 32-slot ring. Once it wraps, the oldest interval is overwritten,
							// so the rate uses at most the last 32 intervals.
							beatIntervals[intervalIndex] = (int) interval;
							intervalIndex = (intervalIndex + 1) % beatIntervals.length;
							int rate = computeBpm();
							if (rate > 0) {
								_lastConfirmedBPM = rate;
								_rawBPM = rate;
								_rateSaved = false;
							}
							playBeep();
						} else if (frameTime > _last_beat_time && interval < MIN_BEAT_INTERVAL_MS
								&& ++shortIntervalCount >= MAX_SHORT_INTERVALS) {
							// Too many too-short intervals: fingertip lost
							_lastConfirmedBPM = -1;
							_rawBPM = -1;
							_rateSaved = true;
							_fingertipLost = true;
							if (mCamera != null)
								releaseCamera();
							return;
						}
					} else {
						// First beat: start a new measurement cycle
						firstBeatSeen = true;
						// The first reversal only starts the cycle. It clears the interval buffer
						// and restarts the 15 s window from this beat.
						intervalIndex = 0;
						_lastConfirmedBPM = -1;
						_last_measure_time = frameTime;
						for (int i = 0; i < beatIntervals.length; i++) {
							beatIntervals[i] = 0;
						}
					}
					// Update last beat time regardless of the verdict
					_last_beat_time = frameTime;
				}
				prevSign = sign;
			}
			// The baseline follows each significant change, so the next frame is compared with the
			// latest one and a beat shows as a flip from rising to falling.
			if (updateBaseline) {
				System.arraycopy(cellAverages, 0, baselineAverages, 0, 256);
				capture_needed = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//----------------------------------------------------------------------------
	// Measurement persistence
	//----------------------------------------------------------------------------

	/**
	 * Save the current measurement to the statistics database.
	 */
	public void saveMeasurement() {
		try {
			// This stores _lastConfirmedBPM, not _rawBPM. Nothing is written while it is still -1.
			if (_lastConfirmedBPM != -1) {
				StatisticsDbHelper db = new StatisticsDbHelper(this);
				db.open();
				db.addRecord(new Date(), _lastConfirmedBPM, false, false, false, "");
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
