/*
 * Runs a timed braking test. The driver waits standing still for accurate GPS fixes, speeds up to
 * the target of the chosen category, then brakes. The time is measured from when speed falls back
 * through the target until the car has stopped. Location fixes update the speed fields and the
 * braking distance, while a 100 ms timer advances the integer stage from 0 to 5 on the UI thread.
 * In stage 4 the motion sensor is switched on and the run ends once speed and recent acceleration
 * are both near zero. Stage 5 turns the measurement into a brake time, keeps accepted times in
 * results, and endSession hands them to PlayResultActivity.
 */
package com.draranor.app.play;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.SubscriptionsActivity;
import com.draranor.app.apimanager.PlayManager;
import com.draranor.app.helper.GpsStatusHelper;
import com.draranor.app.helper.LocationHelper;
import com.draranor.app.helper.MiscData;
import com.draranor.app.helper.PrimitiveHelper;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.helper.VideoManager;
import com.draranor.app.speedometer.Speedometer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location, Play services connection, sensor and text-to-speech listener, so every
 * callback reads and writes the fields below directly.
 */
public class PlayBrakeActivity extends BaseActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		SensorEventListener, TextToSpeech.OnInitListener {

	LocationClient mLocationClient;
	LocationRequest mLocationRequest;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Magnitudes in m/s² of the two most recent sensor readings, shifted on each sensor event;
	 * stage 4 only ends when both are at or below kAccelerationThreshold.
	 */
	double lastCalAcceleration;
	double currentCalAcceleration;
	final double kAccelerationThreshold = 0.5;
	/**
	 * In m/s, compared with currentSpeed to decide the car has stopped.
	 */
	final float kSpeedThreshold = 0.5f;
	/**
	 * Speeds in m/s from the two most recent accepted fixes, changed only while stage is 1 to 4.
	 */
	float currentSpeed;
	float lastSpeed;
	/**
	 * Run phase: 0 waiting still, 1 passes straight on to 2, 2 accelerating to target, 3 waiting
	 * for the downward crossing, 4 timing the stop, 5 finished.
	 */
	int stage;
	int playCategoryID;
	int vehicleID;
	/**
	 * Limits the waiting speech to once per activity instance, because reset does not set it back.
	 */
	boolean isFirstTimeOfStage0 = true;
	boolean canSpeech = false;
	/**
	 * Uptime in ms at which brake timing began; 0 means not started, which is how stage4 knows to
	 * set it.
	 */
	long startTime = 0;
	/**
	 * Written on the Timer thread each tick and read on the UI thread; while startTime is 0 it
	 * equals raw uptime, but it is only shown from stage 4.
	 */
	long timeInterval = 0;
	/**
	 * Counts resets during the trial state so every third one can open the subscription screen.
	 */
	int resetCount = 0;
	float totalDistance = 0;
	/**
	 * Accepted brake times in ms, one per completed run in this session.
	 */
	ArrayList<Long> results;
	// speedometer
	Speedometer speedometer;
	// motion sensor
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private TriggerEventListener mTriggerEventListener;
	private Sensor mLinearSensor;
	/**
	 * Filter state for the raw accelerometer path; it starts at zero and stopMotion does not clear
	 * it, so a later run continues from the last estimate.
	 */
	private double[] gravity = new double[3];
	private double[] linear_acceleration = new double[3];
	// In this example, alpha is calculated as t / (t + dT),
	// where t is the low-pass filter's time-constant and
	// dT is the event delivery rate.
	final float alpha = 0.8f;

	// UI
	GpsStatusHelper gpsStatusHelper;
	TextView tvGpsStatus;
	TextView tvInstruction;
	ImageView ivGpsStatus;
	ImageView ivBackground;
	TextView tvTimer;
	TextView tvSpeedometer;
	TextView tvDistance;
	// Speech
	TextToSpeech tts;
	SettingHelper settingHelper;
	VideoManager videoManager;
	Location currentLocation;
	Location lastLocation;
	/**
	 * Speed before the crossing and the uptime of the tick that detected it, both written by
	 * stage3.
	 */
	float preStartSpeed;
	long preStartTime;
	String categoryName;
	long timeResultInterval;

	/**
	 * Text-to-speech initializes asynchronously and reports in onInit; the location client is only
	 * built here and is connected in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_brake);
		videoManager = new VideoManager(this);
		settingHelper = new SettingHelper(this);
		gpsStatusHelper = new GpsStatusHelper(this);
		tts = new TextToSpeech(this, this);
		getFromIntent();
		mLocationClient = new LocationClient(this, this, this);
		bindWidget();
		results = new ArrayList<Long>();
	}

	/**
	 * Prefers the linear-acceleration sensor, which already excludes gravity, and falls back to
	 * the raw accelerometer, whose readings onSensorChanged filters itself.
	 */
	private void initAndStartMotion() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) {
			Log.d("sensor", "use TYPE_LINEAR_ACCELERATION");
			mLinearSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		} else {
			Log.d("sensor", "use TYPE_ACCELEROMETER");
			mLinearSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		mSensorManager.registerListener(this, mLinearSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Nulling the manager is what tells stage4 to start the sensor again. If the manager was never
	 * created, unregistering throws NullPointerException, which is swallowed.
	 */
	private void stopMotion() {
		try {
			mSensorManager.unregisterListener(this);
		} catch (NullPointerException e) {
		}
		mSensorManager = null;
	}

	private void bindWidget() {
		ivGpsStatus = (ImageView) findViewById(R.id.iv_gps_status);
		tvGpsStatus = (TextView) findViewById(R.id.tv_gps_status);
		tvInstruction = (TextView) findViewById(R.id.tv_instruction);
		tvTimer = (TextView) findViewById(R.id.tv_timer);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvSpeedometer = (TextView) findViewById(R.id.tv_speedometer);
		speedometer = (Speedometer) findViewById(R.id.v_speedometer);
		ivBackground = (ImageView) findViewById(R.id.iv_background);
		setBackgroundAlpha();
	}

	/**
	 * Alpha 178 out of 255 leaves the background about 70 percent opaque when video recording is
	 * on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundAlpha() {
		if (settingHelper.isVideoRecord()) {
			ivBackground.setImageAlpha(178);
		}
	}

	/**
	 * A missing category extra becomes 0, which matches none of the categories 5 to 8 handled in
	 * stage2 and stage3, so such a run never leaves stage 2.
	 */
	private void getFromIntent() {
		Intent i = getIntent();
		vehicleID = i.getIntExtra("vehicleID", 0);
		playCategoryID = i.getIntExtra("categoryID", 0);
		categoryName = i.getStringExtra("categoryName");
		Log.d("PlayBrake", "vehicleID:" + vehicleID
				+ ",playCategoryID:" + playCategoryID + ",categoryName:"
				+ categoryName);
	}

	/**
	 * Asks for confirmation, then stops timing and recording and leaves either to the root screen
	 * or to the result screen.
	 */
	public void endSession(View view) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.bt_end_session)
				.setMessage(R.string.end_session_message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									timer.cancel();
								} catch (NullPointerException e) {
								}
								videoManager.cancelRecording();
								videoManager.releaseCamera();
								Intent intent;
								// With no accepted times there is nothing to show, so the user
								// returns to the root screen.
								if (results.size() == 0) {
									intent = new Intent(
											getApplicationContext(),
											RootActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								} else {

									// Unboxes the Long list into a long[] so it can travel as the
									// results extra together with the run's vehicle and category.
									long[] resultTimes = PrimitiveHelper
											.toPrimitives(results.toArray(new Long[results
													.size()]));
									intent = new Intent(
											getApplicationContext(),
											PlayResultActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("results", resultTimes);
									intent.putExtra("vehicleID", vehicleID);
									intent.putExtra("categoryID",
											playCategoryID);
									intent.putExtra("categoryName",
											categoryName);
									startActivity(intent);
									finish();
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Builds the request once and re-requests updates on every call. Interval and fastest interval
	 * 0 ask for high-accuracy fixes as fast as they arrive. Called from onConnected and from
	 * reset.
	 */
	private void initLocationManager() {
		// Create a new global location parameters object
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this, this, this);
		}
		if (mLocationRequest == null) {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(0);
			mLocationRequest.setFastestInterval(0);
		}
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	/**
	 * Abandons the run without keeping results: timing and recording stop and the task is cleared
	 * back to RootActivity.
	 */
	@Override
	public void onBackPressed() {
		try {
			timer.cancel();
		} catch (NullPointerException e) {
		}
		videoManager.cancelRecording();
		videoManager.releaseCamera();
		Intent intent = new Intent(this, RootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("PS", "connected");
		initLocationManager();
	}

	@Override
	public void onDisconnected() {
		Log.d("PS", "disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("PS", "connect failed");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer's ticks would register the motion sensor again while paused. Until stage 5,
		// the next fix after resuming starts a new timer.
		if (timer != null && stage != 5) {
			timer.cancel();
			timer = null;
		}
		stopMotion();
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		mLocationClient.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tts.shutdown();
	}

	@Override
	public void onInit(int status) {
		canSpeech = true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// linear acceleration sensor already excludes gravity
		if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
			// Example: a reading of (0.3, 0.4, 0) gives a magnitude of 0.5, which still counts as
			// near zero because the check uses <=.
			lastCalAcceleration = currentCalAcceleration;
			currentCalAcceleration = Math.sqrt(Math.pow(x, 2)
					+ Math.pow(y, 2) + Math.pow(z, 2));
		} else {// raw accelerometer: filter gravity out
			// Isolate the force of gravity with the low-pass filter.
			gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
			gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
			gravity[2] = alpha * gravity[2] + (1 - alpha) * z;
			// Remove the gravity contribution with the high-pass filter.
			linear_acceleration[0] = x - gravity[0];
			linear_acceleration[1] = y - gravity[1];
			linear_acceleration[2] = z - gravity[2];

			// With the phone still and z = 9.8, the first event leaves 7.84 after filtering, and
			// each later event multiplies that by 0.8. About 14 events pass before it falls to
			// 0.43, under the 0.5 threshold.
			lastCalAcceleration = currentCalAcceleration;
			currentCalAcceleration = Math.sqrt(Math.pow(
					linear_acceleration[0], 2)
					+ Math.pow(linear_acceleration[1], 2)
					+ Math.pow(linear_acceleration[2], 2));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d("onAccuracyChanged", sensor.toString());
	}

	/**
	 * A fix with reported accuracy worse than 25 m clears currentLocation. The next good fix then
	 * has no predecessor and is skipped too, so two good fixes in a row are needed before anything
	 * else runs.
	 */
	@Override
	public void onLocationChanged(Location location) {
		this.updateGpsStatus(location.getAccuracy());
		if (location.getAccuracy() > 25 && location.getAccuracy() != 0) {
			currentLocation = null;
			tvInstruction.setText(R.string.instruction_waiting_for_gps);
			if (isFirstTimeOfStage0) {
				speech("stop and wait"); // **** hard_code ****
				isFirstTimeOfStage0 = false;
			}
			return;// return when accuracy is worse than 25m
		}
		lastLocation = currentLocation;
		currentLocation = location;
		if (lastLocation == null) {
			return;
		}
		// Returning here before the timer exists means a run can only start from a standstill; a
		// fix without a speed value counts as stopped.
		if ((stage == 0 || stage == 1) && location.hasSpeed() == true
				&& location.getSpeed() > 0) {
			return;// return when still moving in stage 0 or 1
		}
		if (stage == 1 || stage == 2 || stage == 3 || stage == 4) {
			updateSpeed(location);
		}
		if (stage == 4) {
			updateTotalDistance();
		}
		// The first fix that gets this far starts a 100 ms fixed-rate timer. Stage changes happen
		// in its ticks, not here, so they follow fixes with up to one tick of delay.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					// Runs on the Timer's own thread; only the interval is computed here, and the
					// stage work is posted to the UI thread, where views may be touched.
					timeInterval = SystemClock.uptimeMillis() - startTime;
					PlayBrakeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Ticks still queued after onPause or reset dropped the timer do nothing
							if (timer == null) {
								return;
							}
							switch (stage) {
							// Going from 0 to 1 and then, through stage1, to 2 takes one tick
							// each, so the target prompt comes about 200 ms after the timer
							// starts.
							case 0:
								stage = 1;
								break;
							case 1:
								stage1();
								break;
							case 2:
								stage2();
								break;
							case 3:
								stage3();
								break;
							case 4:
								stage4();
								break;
							case 5:
								// stage4 runs stage5 itself when it sets this stage. Ticks queued
								// before the timer was cancelled fall into default, which does
								// nothing, so the result is kept and sent once.
							default:
								break;
							}
						}
					});
				}
			}, 0, 100);
		}
	}

	public void reset(View view) {
		reset();
	}

	/**
	 * Returns to stage 0 and asks for location updates again, which stage5 removes. Speeds, the
	 * sensor filter and the waiting-speech flag keep their values.
	 */
	public void reset() {
		Log.d("reset", "reset");
		stage = 0;
		isFirstTimeOfStage2 = true;
		startTime = 0;
		totalDistance = 0;
		timeResultInterval = 0;

		try {
			timer.cancel();
		} catch (NullPointerException e) {
		}
		timer = null;
		tvDistance.setText("0 m");
		updateSpeedUi(0);
		updateTimerOnUi(0);
		stopMotion();
		mLocationClient.removeLocationUpdates(this);
		initLocationManager();
		tvInstruction.setText(R.string.instruction_waiting_for_gps);
		videoManager.cancelRecording();
		// In the trial state, resets count 1, 2, 3; at 3, 3 % 3 == 0, so the counter drops back to
		// 0 and SubscriptionsActivity opens. Rejected results from stage5 also land here and
		// count.
		if (settingHelper.getPackageA() == false
				&& settingHelper.getPackageC() == false
				&& settingHelper.getPackageTest() == false) { // trial period
			resetCount++;
			if (resetCount % 3 == 0) {
				resetCount = 0;
				startActivity(new Intent(this, SubscriptionsActivity.class));
			}
		}
	}

	public void stage1() {
		Log.d("stage", "" + 1);

		stage = 2;

	}

	boolean isFirstTimeOfStage2 = true;

	/**
	 * Announces the target once per run and vibrates. Every tick it then checks whether the
	 * category's target speed has been reached; startRecording is called on each stage 2 tick, not
	 * only the first.
	 */
	public void stage2() {
		if (isFirstTimeOfStage2 == true) {
			if (playCategoryID == 5) {
				tvInstruction.setText(getString(R.string.instruction_reach_to,
						50));
				speech(getString(R.string.instruction_reach_to, 50)); 
				vibrate(1);
			} else if (playCategoryID == 6) {
				tvInstruction.setText(getString(R.string.instruction_reach_to,
						100));
				speech(getString(R.string.instruction_reach_to, 100)); 
				vibrate(1);
			} else if (playCategoryID == 7) {
				tvInstruction.setText(getString(R.string.instruction_reach_to,
						150));
				speech(getString(R.string.instruction_reach_to, 150)); 
				vibrate(1);
			} else if (playCategoryID == 8) {
				tvInstruction.setText(getString(R.string.instruction_reach_to,
						200));
				speech(getString(R.string.instruction_reach_to, 200)); 
				vibrate(1);
			}
			isFirstTimeOfStage2 = false;
		}
		videoManager.startRecording();
		// target speeds in m/s (50, 100, 150, 200 km/h)
		if (playCategoryID == 5 && currentSpeed >= 13.8889f) {
			stage = 3;
			tvInstruction.setText(R.string.instruction_brake_to_start_timing);
		} else if (playCategoryID == 6 && currentSpeed >= 27.7778f) {
			stage = 3;
			tvInstruction.setText(R.string.instruction_brake_to_start_timing);
		} else if (playCategoryID == 7 && currentSpeed >= 41.6667f) {
			stage = 3;
			tvInstruction.setText(R.string.instruction_brake_to_start_timing);
		} else if (playCategoryID == 8 && currentSpeed >= 55.5556f) {
			stage = 3;
			tvInstruction.setText(R.string.instruction_brake_to_start_timing);
		}
	}

	/**
	 * Waits for speed to drop through the target. Example for category 5: lastSpeed 14.2 and
	 * currentSpeed 13.5 m/s cross 13.8889. On that tick it moves to stage 4 and starts timing at
	 * once.
	 */
	public void stage3() {
		if (playCategoryID == 5 && isSlowdown(13.8889f)) {
			tvInstruction.setText(R.string.instruction_brake);
			stage = 4;
		} else if (playCategoryID == 6 && isSlowdown(27.7778f)) {
			tvInstruction.setText(R.string.instruction_brake);
			stage = 4;
		} else if (playCategoryID == 7 && isSlowdown(41.6667f)) {
			tvInstruction.setText(R.string.instruction_brake);
			stage = 4;
		} else if (playCategoryID == 8 && isSlowdown(55.5556f)) {
			tvInstruction.setText(R.string.instruction_brake);
			stage = 4;
		}
		// These are rewritten on every stage 3 tick, so once stage is 4 they keep the values from
		// the crossing tick.
		preStartSpeed = lastSpeed;
		preStartTime = SystemClock.uptimeMillis();
		if (stage == 4) {
			stage4();
		}

	}

	public void stage4() {

		if (startTime == 0) {
			startTime = SystemClock.uptimeMillis();
			// Calculate time between currentLocation to lastLocation using
			// the target speed
			float targetSpeed = MiscData.getTargetSpeed(playCategoryID);
			Log.d("startTime", "" + startTime);
			startTime -= LocationHelper.timeBetweenSpeedPointToCurrentLocation(
					lastLocation, currentLocation, targetSpeed);
			Log.d("startTime", "" + startTime);
			// This tick's interval was taken before startTime was set
			timeInterval = SystemClock.uptimeMillis() - startTime;
		}
		// The sensor runs only while timing, since stopping needs the two latest acceleration
		// readings.
		if (mSensorManager == null) {
			initAndStartMotion();
		}
		updateTimerOnUi(timeInterval);
		// Stopped means GPS speed under 0.5 m/s and both recent acceleration magnitudes at most
		// 0.5 m/s².
		if (currentSpeed < kSpeedThreshold && isAccelerateNearZero()) {
			stopMotion();

			// Cancelling stops further ticks, but the timer field stays set, so a fix arriving
			// later does not start a new timer.
			timer.cancel();
			stage = 5;
			timeResultInterval = timeInterval;

		}
		if (stage == 5) {
			stage5();
		}
	}

	/**
	 * The brake time comes from LocationHelper.actualBrakeTime, using the speed before the
	 * crossing, the target and the ms elapsed since the crossing tick, not the displayed
	 * timeInterval.
	 */
	public void stage5() {
		stage = 5;
		mLocationClient.removeLocationUpdates(this);
		vibrate(2);
		tvInstruction.setText(R.string.instruction_target_reached);
		videoManager.endRecording();
		updateSpeedUi(0);
		float targetSpeed = MiscData.getTargetSpeed(playCategoryID);
		long myTimeInterval = LocationHelper.actualBrakeTime(preStartSpeed,
				targetSpeed, Math.abs(SystemClock.uptimeMillis() - preStartTime));
		// Only results strictly between 1 s and 300 s are kept and shown; any other value counts
		// as a failed run and goes through reset.
		if (myTimeInterval > 1000 && myTimeInterval < 300000) {
			updateTimerOnUi(myTimeInterval);
			speech(getString(R.string.speech_your_time, TimeFormatHelper.timeFormatForSpeech(myTimeInterval)));
			results.add(myTimeInterval);
			// The time is sent to the server only with package A, C or test, or during the trial
			// period; otherwise it is kept just for this session.
			if (settingHelper.getPackageA() || settingHelper.getPackageC()
					|| settingHelper.getPackageTest()
					|| settingHelper.isTrialPeriod()) {
				new PlayManager(this).createPlayTime(myTimeInterval,
						playCategoryID, vehicleID);
			}
		} else {
			reset();
		}
	}

	/**
	 * Needs a strict fall from above the target to at or below it. Speeds change only on fixes, so
	 * the result repeats across ticks until the next fix.
	 */
	private boolean isSlowdown(float targetSpeed) {
		return lastSpeed > targetSpeed && currentSpeed <= targetSpeed;
	}

	private boolean isAccelerateNearZero() {
		return currentCalAcceleration <= kAccelerationThreshold
				&& lastCalAcceleration <= kAccelerationThreshold;
	}

	private void updateGpsStatus(float accuracy) {
		tvGpsStatus.setText(gpsStatusHelper.getStatusString(accuracy));
		ivGpsStatus.setImageDrawable(gpsStatusHelper
				.getStatusImageDrawable(accuracy));
	}

	/**
	 * Without a speed in the fix, speed is derived from the current and previous locations; the
	 * old value shifts to lastSpeed first.
	 */
	private void updateSpeed(Location location) {
		lastSpeed = currentSpeed;
		currentSpeed = location.hasSpeed() ? location.getSpeed()
				: LocationHelper.getSpeed(currentLocation, lastLocation);
		updateSpeedUi(currentSpeed);
	}

	/**
	 * Converts m/s to km/h; 13.8889 m/s × 3.6 displays as 50.
	 */
	private void updateSpeedUi(float mySpeed) {
		String speedString = String.format("%.0f ", mySpeed * 3.6f)
				+ getString(R.string.app_kph);
		tvSpeedometer.setText(speedString);
		speedometer.onSpeedChanged(mySpeed * 3.6f);
	}

	private void updateTimerOnUi(long myTimeInterval) {
		tvTimer.setText(TimeFormatHelper.formatInSecMilliSec(myTimeInterval));
	}

	/**
	 * Adds the gap between consecutive fixes taken while in stage 4, which gives the braking
	 * distance.
	 */
	private void updateTotalDistance() {
		totalDistance = totalDistance
				+ currentLocation.distanceTo(lastLocation);
		updateTotalDistanceUi();
	}

	private void updateTotalDistanceUi() {
		String theDistance = String.format("%.0f m", totalDistance);
		tvDistance.setText(theDistance);
	}

	/**
	 * Each pattern starts at once, vibrates 600 ms and pauses 200 ms; type 2 does this twice, and
	 * -1 means no repeat. Type 1 marks the target prompt, type 2 the finish.
	 */
	private void vibrate(int type) {
		if (settingHelper.isSettingVibration() == true) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern1 = { 0, 600, 200 };
			long[] pattern2 = { 0, 600, 200, 600, 200 };
			switch (type) {
			case 1:
				vibrator.vibrate(pattern1, -1);
				break;
			case 2:
				vibrator.vibrate(pattern2, -1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * QUEUE_FLUSH drops any speech still playing in favour of the new text.
	 */
	private void speech(String speechTitle) {

		if (canSpeech == true && settingHelper.isSettingSpeech() == true) {
			tts.speak(speechTitle, TextToSpeech.QUEUE_FLUSH, null);
		}

	}

	/**
	 * Logs the status code and JSON of a server reply. A missing or non-boolean success field is
	 * printed as a stack trace rather than thrown.
	 */
	public void callback(String url, JSONObject json, AjaxStatus status) {
		if (json != null) {
			// successful ajax call, show status code and json content
			Log.d("callback", status.getCode() + ":" + json.toString());
			try {
				json.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// ajax error, show error code
			Log.d("callback", "Error:" + status.getCode());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions
		// etc.
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Brake Mode");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
