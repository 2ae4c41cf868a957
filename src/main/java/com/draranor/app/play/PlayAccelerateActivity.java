/*
 * Drives an acceleration-test screen. AccelerationManager is fed by a LocationManager and an
 * AccelerometerManager, and it calls back through statusChanged, targetReached, onSpeedChanged and
 * locationAvailabilityChanged. The activity turns those calls into instruction text, speech,
 * vibration, video recording and a timer label that a self-reposting Runnable refreshes every 100
 * ms. Each accepted time is added to results and may be uploaded through PlayManager. onResume and
 * onPause start and stop the manager. endSession hands the collected times to PlayResultActivity,
 * or goes home when there are none.
 */
package com.draranor.app.play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.SubscriptionsActivity;
import com.draranor.app.apimanager.PlayManager;
import com.draranor.app.gpsmanager.AccelerationManager;
import com.draranor.app.gpsmanager.AccelerometerManager;
import com.draranor.app.gpsmanager.LocationManager;
import com.draranor.app.gpsmanager.MovementManager;
import com.draranor.app.gpsmanager.RaceManager;
import com.draranor.app.helper.DisplayUnitHelper;
import com.draranor.app.helper.GpsStatusHelper;
import com.draranor.app.helper.PrimitiveHelper;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.helper.VideoManager;
import com.draranor.app.model.PlayCategory;
import com.draranor.app.speedometer.Speedometer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acceleration test: AccelerationManager times the run from a standstill to the category's target
 * speed. The screen shows and speaks each step, records video and keeps the session's times.
 */
public class PlayAccelerateActivity extends BaseActivity implements
		AccelerationManager.AccelerationManagerListener, TextToSpeech.OnInitListener {

	AccelerationManager accelerationManager;
	int playCategoryID;
	int vehicleID;
	/**
	 * targetReached multiplies this by 1000 to compare it with milliseconds. A missing extra gives
	 * 0, so every time is counted.
	 */
	double minimalAllowedTime; // seconds
	/**
	 * Used only in the READY instruction text; the manager gets the matching enum in target.
	 */
	int targetSpeed; // km/h
	AccelerationManager.AccelerationTarget target;
	/**
	 * speech() drops its text until the TextToSpeech engine has called onInit.
	 */
	boolean canSpeech = false;
	/**
	 * Counts resets only for users without package A, C or Test, and goes back to 0 on every
	 * third.
	 */
	int resetCount = 0;
	/**
	 * Accepted times in milliseconds, in the order they were reached; endSession turns them into a
	 * long[] extra.
	 */
	ArrayList<Long> results;
	Handler timerHandler = new Handler();
	/**
	 * Built in initTimer; it reposts itself until one of the removeCallbacks calls stops it.
	 */
	Runnable timerRunnable;

	// UI
	GpsStatusHelper gpsStatusHelper;
	TextView tvGpsStatus;
	TextView tvInstruction;
	ImageView ivGpsStatus;
	TextView tvTimer;
	TextView tvSpeedometer;
	Speedometer speedometer;
	TextToSpeech tts;
	SettingHelper settingHelper;
	VideoManager videoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_accelerate);
		videoManager = new VideoManager(this);
		settingHelper = new SettingHelper(this);
		gpsStatusHelper = new GpsStatusHelper(this);
		tts = new TextToSpeech(this, this);
		results = new ArrayList<Long>();
		// Must come before the manager is built, because target is passed to its constructor.
		getFromIntent();
		bindWidget();
		// timerRunnable has to exist before any status callback can post it.
		initTimer();
		// The constructor reports STOPPING before it returns, so the views must be bound first.
		accelerationManager = new AccelerationManager(this, new LocationManager(this),
				new AccelerometerManager(this), target, this);
	}

	/**
	 * A missing or unknown category ID, including the default 0, falls to the 50 km/h target. For
	 * example, ID_ACCELERATE_150 sets TARGET_150 and a targetSpeed of 150.
	 */
	private void getFromIntent() {
		Intent i = getIntent();
		vehicleID = i.getIntExtra("vehicleID", 0);
		playCategoryID = i.getIntExtra("categoryID", 0);
		minimalAllowedTime = i.getDoubleExtra("categoryMinimalAllowedTime", 0);
		switch (playCategoryID) {
		case PlayCategory.ID_ACCELERATE_100:
			target = AccelerationManager.AccelerationTarget.TARGET_100;
			targetSpeed = 100;
			break;
		case PlayCategory.ID_ACCELERATE_150:
			target = AccelerationManager.AccelerationTarget.TARGET_150;
			targetSpeed = 150;
			break;
		case PlayCategory.ID_ACCELERATE_200:
			target = AccelerationManager.AccelerationTarget.TARGET_200;
			targetSpeed = 200;
			break;
		case PlayCategory.ID_ACCELERATE_250:
			target = AccelerationManager.AccelerationTarget.TARGET_250;
			targetSpeed = 250;
			break;
		case PlayCategory.ID_ACCELERATE_300:
			target = AccelerationManager.AccelerationTarget.TARGET_300;
			targetSpeed = 300;
			break;
		default:
			target = AccelerationManager.AccelerationTarget.TARGET_50;
			targetSpeed = 50;
			break;
		}
		Log.d("PlayAccelerate", "vehicleID:" + vehicleID + ",playCategoryID:" + playCategoryID
				+ ",minimalAllowedTime:" + minimalAllowedTime);
	}

	private void bindWidget() {
		ivGpsStatus = (ImageView) findViewById(R.id.iv_gps_status);
		tvGpsStatus = (TextView) findViewById(R.id.tv_gps_status);
		tvInstruction = (TextView) findViewById(R.id.tv_instruction);
		tvTimer = (TextView) findViewById(R.id.tv_timer);
		tvSpeedometer = (TextView) findViewById(R.id.tv_speedometer);
		speedometer = (Speedometer) findViewById(R.id.v_speedometer);
		// Reads tvGpsStatus and ivGpsStatus, so it must follow their lookups. It starts the GPS
		// display at NONE until the manager reports.
		locationAvailabilityChanged(MovementManager.LocationAvailability.NONE);
		updateSpeedUi(0);
		updateTimerOnUi(0);
	}

	private void initTimer() {
		timerRunnable = new Runnable() {
			public void run() {
				updateTimerOnUi(accelerationManager.getTimeSinceAccelerateStart());
				// Asks the manager for the elapsed time about ten times a second.
				timerHandler.postDelayed(this, 100);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each visible period is bracketed by start here and stop in onPause.
		accelerationManager.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		accelerationManager.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer loop so it no longer posts after the activity is gone, then releases the
		// speech engine.
		timerHandler.removeCallbacks(timerRunnable);
		tts.shutdown();
	}

	@Override
	public void onInit(int status) {
		// Sets the flag whatever status the engine reports.
		canSpeech = true;
	}

	@Override
	public void statusChanged(AccelerationManager.Status status) {
		String instruction;
		switch (status) {
		case STOPPED:
			instruction = getString(R.string.instruction_stopped);
			break;
		case READY:
			instruction = getString(R.string.instruction_reach_to, targetSpeed);
			videoManager.startRecording();
			break;
		case ACCELERATING:
			instruction = getString(R.string.instruction_accelerating);
			timerHandler.post(timerRunnable);
			break;
		case TARGET_REACHED:
			instruction = getString(R.string.instruction_target_reached);
			break;
		default:
			instruction = getString(R.string.instruction_stop_and_wait);
			break;
		}
		tvInstruction.setText(instruction);
		speech(instruction);
		// TARGET_REACHED vibrates the two-pulse pattern; every other status vibrates one pulse.
		vibrate(status == AccelerationManager.Status.TARGET_REACHED ? 2 : 1);
	}

	@Override
	public void targetReached(long actualAccelerateTime) {
		// The timer loop and the recording stop first, so the label then shows the final time
		// rather than a later tick.
		timerHandler.removeCallbacks(timerRunnable);
		videoManager.endRecording();
		// A time under the category's minimal allowed time is not counted.
		if (actualAccelerateTime < minimalAllowedTime * 1000) {
			updateTimerOnUi(0);
			tvInstruction.setText(R.string.instruction_time_not_counted);
			speech(getString(R.string.instruction_time_not_counted));
			return;
		}
		updateTimerOnUi(actualAccelerateTime);
		speech(getString(R.string.speech_your_time,
				TimeFormatHelper.timeFormatForSpeech(actualAccelerateTime)));
		results.add(actualAccelerateTime);
		// Sent to the server only for subscribers or during the trial.
		if (settingHelper.getPackageA() || settingHelper.getPackageC()
				|| settingHelper.getPackageTest()
				|| settingHelper.isTrialPeriod()) {
			new PlayManager(this).createPlayTime(actualAccelerateTime,
					playCategoryID, vehicleID);
		}
	}

	@Override
	public void locationAvailabilityChanged(MovementManager.LocationAvailability status) {
		// Converts by enum name because GpsStatusHelper takes RaceManager's type. valueOf throws
		// IllegalArgumentException for any name that RaceManager.LocationAvailability lacks.
		RaceManager.LocationAvailability availability = RaceManager.LocationAvailability
				.valueOf(status.name());
		tvGpsStatus.setText(gpsStatusHelper.getStatusString(availability));
		ivGpsStatus.setImageDrawable(gpsStatusHelper.getStatusImageDrawable(availability));
	}

	@Override
	public void onSpeedChanged(float speed) {
		updateSpeedUi(speed);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Discards the current run and its video, zeroes both displays, and lets the manager wait for
	 * a new start. Stored results are kept.
	 */
	public void reset(View view) {
		timerHandler.removeCallbacks(timerRunnable);
		videoManager.cancelRecording();
		updateSpeedUi(0);
		updateTimerOnUi(0);
		accelerationManager.reset();
		// Users without package A, C or Test are sent to the subscription screen on every third
		// reset.
		if (settingHelper.getPackageA() == false
				&& settingHelper.getPackageC() == false
				&& settingHelper.getPackageTest() == false) {
			resetCount++;
			// Example: the third counted reset opens SubscriptionsActivity and sets the counter
			// back to 0.
			if (resetCount % 3 == 0) {
				resetCount = 0;
				startActivity(new Intent(this, SubscriptionsActivity.class));
			}
		}
	}

	public void endSession(View view) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.bt_end_session)
				.setMessage(R.string.end_session_message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// With no accepted times there is nothing to show, so this goes
								// home.
								if (results.size() == 0) {
									goToHome();
									return;
								}
								stopSession();
								Intent intent = new Intent(getApplicationContext(),
										PlayResultActivity.class);
								// NEW_TASK with CLEAR_TASK empties the back stack, so Back on the
								// results screen cannot return here.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("results", PrimitiveHelper
										.toPrimitives(results.toArray(new Long[results.size()])));
								intent.putExtra("vehicleID", vehicleID);
								intent.putExtra("categoryID", playCategoryID);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(android.R.string.no, null)
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onBackPressed() {
		// Back leaves straight for home, with no confirmation and no results screen.
		goToHome();
	}

	private void goToHome() {
		stopSession();
		Intent intent = new Intent(this, RootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Unlike reset, this also releases the camera, so it is used only when leaving the screen.
	 */
	private void stopSession() {
		timerHandler.removeCallbacks(timerRunnable);
		videoManager.cancelRecording();
		videoManager.releaseCamera();
	}

	private void updateSpeedUi(float speed) {
		tvSpeedometer.setText(DisplayUnitHelper.getDisplaySpeedUnit(this, speed));
		// 3.6 converts metres per second to km/h and 2.23694 converts them to mph. For example,
		// 27.78 m/s gives 100 on the km/h dial, or about 62.1 on the mph dial.
		speedometer.onSpeedChanged(speed * (settingHelper.getSettingDisplayUnitKm() ? 3.6f : 2.23694f));
	}

	private void updateTimerOnUi(long time) {
		// Any negative time is shown as zero.
		tvTimer.setText(TimeFormatHelper.formatInSecMilliSec(Math.max(time, 0)));
	}

	/**
	 * Only when the vibration setting is on. A repeat index of -1 plays the pattern once, and the
	 * leading 0 means no delay before the first pulse.
	 */
	private void vibrate(int type) {
		if (settingHelper.isSettingVibration() == true) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// 600 ms on, 200 ms off; type 2 gives the pulse twice.
			long[] pattern1 = { 0, 600, 200 };
			long[] pattern2 = { 0, 600, 200, 600, 200 };
			vibrator.vibrate(type == 2 ? pattern2 : pattern1, -1);
		}
	}

	private void speech(String speechTitle) {
		if (canSpeech == true && settingHelper.isSettingSpeech() == true) {
			// QUEUE_FLUSH cuts off anything still being spoken, so the newest instruction is
			// always heard.
			tts.speak(speechTitle, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Logs the reply body with its status code, or only the error code when no JSON came back.
	 */
	public void callback(String url, JSONObject json, AjaxStatus status) {
		if (json != null) {
			Log.d("callback", status.getCode() + ":" + json.toString());
			try {
				json.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("callback", "Error:" + status.getCode());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends an "Accelerate Mode" screen view to Google Analytics each time the screen starts;
		// onStop reports the stop to EasyTracker.
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Accelerate Mode");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
