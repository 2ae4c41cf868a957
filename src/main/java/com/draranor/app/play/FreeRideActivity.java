/*
 * Records a free ride from GPS fixes and shows live speed, average speed, top speed, distance and
 * elapsed time. Location updates arrive in onLocationChanged after the client connects in
 * onResume, and stop when it disconnects in onPause, so they flow only while the screen is in the
 * foreground. A fix is used only if its accuracy is 25 m or better, and it is paired with the
 * previous accepted fix. From the first accepted fix that carries a speed, each fix updates the
 * statistics, the sampled route points and the timer. Ending the session through the confirmation
 * dialog stops the timer and hands the totals, points and elapsed time to FreeRideResultActivity.
 */
package com.draranor.app.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.draranor.app.helper.DisplayUnitHelper;
import com.draranor.app.helper.Point;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.speedometer.Speedometer;

import java.util.ArrayList;

public class FreeRideActivity extends BaseActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		View.OnClickListener {

	// location
	LocationClient mLocationClient;
	LocationRequest mLocationRequest;
	/**
	 * currentLocation is the latest accepted fix and lastLocation the one before it; distance is
	 * measured between them, so nothing is computed until two accepted fixes exist.
	 */
	Location currentLocation, lastLocation;

	// distance
	double totalDistance = 0;

	// speed
	double avgSpeed = 0;
	/**
	 * Metres per second, as reported by Location.getSpeed.
	 */
	float topSpeed = 0;

	/**
	 * Running sum of positive speeds and the number of processed fixes; a zero speed adds nothing
	 * to the sum but still raises the count, which pulls the average down.
	 */
	double sumSpeed = 0;
	int sumSpeedCount = 0;

	/**
	 * Route points for the result map; pointCounter selects every tenth processed fix.
	 */
	ArrayList<Point> points = new ArrayList<Point>();
	int pointCounter = 0;

	// timer
	long startTime = 0L;
	/**
	 * startTime stays 0 until the first processed fix, and onLocationChanged uses that value to
	 * start the timer only once.
	 */
	long timeInMilliseconds = 0L;
	long timeUsed = 0L;

	/**
	 * The handler is created on the main thread, so the runnable can write to tvTimer directly.
	 */
	Handler customHandler;
	Runnable updateTimerThread;

	// widget
	Button mEndSessionButton;
	ImageView ivGpsStatus;
	TextView tvGpsStatus;
	TextView tvAvgSpeed;
	TextView tvTopSpeed;
	TextView tvDistance;
	TextView tvSpeedometer;
	TextView tvTimer;

	Speedometer speedometer;

	/**
	 * Becomes true at the first accepted fix that has a speed and then stays true; every
	 * statistics update is gated on it.
	 */
	boolean canStart = false;
	SettingHelper settingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ride);

		// Without GPS hardware finish is requested, but the rest of onCreate still runs in this
		// call, so the widgets are bound either way.
		checkGps();
		mLocationClient = new LocationClient(this, this, this);
		bindSharedPreferences();
		bindWidget();
		// Only builds the timer runnable; it starts posting from onLocationChanged.
		initStopTimer();
	}

	private void checkGps() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_LOCATION_GPS)) {
			finish();
		}

	}

	private void bindSharedPreferences() {
		settingHelper = new SettingHelper(this);
	}

	private void initStopTimer() {
		customHandler = new Handler();
		updateTimerThread = new Runnable() {

			public void run() {
				// Elapsed time uses the uptime clock, the same clock startTime is taken from; the
				// runnable reposts itself every 100 ms until its callbacks are removed.
				timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
				timeUsed = timeInMilliseconds;
				tvTimer.setText(TimeFormatHelper
						.formatInMinuteSecMilliSec(timeUsed));

				customHandler.postDelayed(this, 100);
			}
		};
	}

	private void bindWidget() {

		ivGpsStatus = ((ImageView) findViewById(R.id.iv_gps_status));
		tvGpsStatus = ((TextView) findViewById(R.id.tv_gps_status));
		tvTimer = ((TextView) findViewById(R.id.FreeRideActivity_tv_timer));
		tvAvgSpeed = ((TextView) findViewById(R.id.FreeRideActivity_tv_avg_speed));
		tvTopSpeed = ((TextView) findViewById(R.id.FreeRideActivity_tv_top_speed));
		tvDistance = ((TextView) findViewById(R.id.FreeRideActivity_tv_distance));
		tvSpeedometer = ((TextView) findViewById(R.id.FreeRideActivity_tv_speedometer));
		mEndSessionButton = (Button) findViewById(R.id.button_join);
		speedometer = (Speedometer) findViewById(R.id.FreeRideActivity_v_speedometer);

		mEndSessionButton.setOnClickListener(this);
		// Fills the labels with zero values before any fix arrives.
		updateAvgSpeedUi();
		updateSpeedUi(0);
		updateTopSpeedUi();
		updateTotalDistanceUi();

	}

	/**
	 * Called from onConnected, so updates are requested on a connected client; the request is
	 * built once and reused on later reconnects.
	 */
	private void initLocationManager() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this, this, this);
		}

		if (mLocationRequest == null) {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Intervals of 0 ask for fixes as often as the provider can deliver them, at high
			// accuracy.
			mLocationRequest.setInterval(0);
			mLocationRequest.setFastestInterval(0);
		}

		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	public void endSession() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.bt_end_session)
				.setMessage(R.string.end_session_message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The timer is stopped before branching, so it no longer ticks on
								// either path.
								customHandler.removeCallbacks(updateTimerThread);
								// With no sampled points there is no route to show, so the
								// activity just closes.
								if (points.size() == 0) {
									finish();
									return;
								}

								if (sumSpeedCount == 0) {
									avgSpeed = 0;
								} else {
									// Same formula as updateAvgSpeed; the division is guarded
									// because no fix may have been counted.
									avgSpeed = sumSpeed
											/ (double) sumSpeedCount;
								}

								Intent intent = new Intent(getBaseContext(),
										FreeRideResultActivity.class);
								// Distance is truncated to whole metres; the keys and types must
								// match what FreeRideResultActivity reads.
								intent.putExtra("totalDistance", (long) totalDistance);
								intent.putExtra("avgSpeed", avgSpeed);
								intent.putExtra("topSpeed", topSpeed);
								intent.putParcelableArrayListExtra("points",
										points);
								intent.putExtra("timeUsed", timeUsed);
								startActivity(intent);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are removed only on a connected client; disconnect runs either way, and onResume
		// reconnects, which re-requests updates through onConnected.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		mLocationClient.disconnect();
	}

	@Override
	public void onLocationChanged(Location location) {

		Log.d("location", location.toString());

		// Status is refreshed for every fix, including the ones rejected just below.
		updateGpsStatus(location.getAccuracy());
		if (location.getAccuracy() > 25) {
			// don't use a point with low accuracy
			return;
		}

		// The pair shifts only for accepted fixes, so distance is always measured between
		// consecutive accurate fixes.
		lastLocation = currentLocation;
		currentLocation = location;

		if (lastLocation == null) {
			return;
		}
		// Example: an accepted fix without speed followed by one with speed sets canStart at the
		// second fix, and the distance between the two is counted.
		if (!canStart && currentLocation.hasSpeed()) {
			canStart = true;
		}

		if (!canStart) {
			return;
		}

		updateSpeed(location);
		updateTotalDistance();
		updateTopSpeed(location);
		updateAvgSpeed(location);
		updatePoint(location);

		// start timer when the first speed point is received
		if (startTime == 0L) {
			// Runs once, because startTime is non-zero afterwards.
			startTime = SystemClock.uptimeMillis();
			customHandler.postDelayed(updateTimerThread, 0);
		}
	}

	private void updatePoint(Location location) {
		// The counter cycles 0 to 9 and a point is added when it is 0, so the 1st, 11th and 21st
		// processed fixes are kept; 25 fixes yield 3 points.
		if (pointCounter % 10 == 0) {
			points.add(new Point(location.getLatitude(), location.getLongitude()));
			pointCounter = 0;
		}
		pointCounter++;
	}

	private void updateAvgSpeed(Location location) {
		// only add the speed to the sum when it is positive
		if (location.getSpeed() > 0) {
			sumSpeed += location.getSpeed();
		}
		sumSpeedCount++;
		// Example: speeds 4, 0 and 8 m/s give a sum of 12 over a count of 3, an average of 4 m/s.
		avgSpeed = sumSpeed / (double) sumSpeedCount;
		updateAvgSpeedUi();
	}

	private void updateAvgSpeedUi() {
		String speedUi = DisplayUnitHelper.getDisplaySpeedUnit(this, avgSpeed);
		tvAvgSpeed.setText(speedUi);
	}

	private void updateTopSpeed(Location location) {
		// Keeps the maximum; a fix without speed reports 0, so it never raises it.
		topSpeed = topSpeed < location.getSpeed() ? location.getSpeed()
				: topSpeed;
		updateTopSpeedUi();
	}

	private void updateTopSpeedUi() {
		String speedUi = DisplayUnitHelper.getDisplaySpeedUnit(this,
				topSpeed);
		tvTopSpeed.setText(speedUi);
	}

	private void updateTotalDistance() {
		// distanceTo gives metres; the sum is kept as a double so fractions add up before
		// truncation for display.
		totalDistance += currentLocation.distanceTo(lastLocation);
		updateTotalDistanceUi();
	}

	private void updateTotalDistanceUi() {
		String distanceUi = DisplayUnitHelper.getDisplayDistanceUnit(this,
				(long) totalDistance);
		tvDistance.setText(distanceUi);
	}

	private void updateSpeed(Location location) {
		// A fix without speed leaves the speedometer showing its previous value.
		if (location.hasSpeed()) {
			updateSpeedUi(location.getSpeed());
		}
	}

	private void updateSpeedUi(float speed) {
		// The text is formatted from the m/s value before conversion; only the gauge receives the
		// converted value, e.g. 10 m/s becomes 36 in km or 22.37 in mph.
		String speedUi = DisplayUnitHelper.getDisplaySpeedUnit(this, speed);
		if (settingHelper.getSettingDisplayUnitKm()) {
			// show in KM
			speed *= 3.6f;
		} else {
			// show in MPH
			speed *= 2.23694f;
		}
		tvSpeedometer.setText(speedUi);
		speedometer.onSpeedChanged(speed);
	}

	private void updateGpsStatus(float accuracy) {
		// Accuracy 0 counts as unknown and shows red; up to 25 m shows green, matching the filter
		// in onLocationChanged.
		if (accuracy <= 25 && accuracy != 0) {
			// current accuracy is better than 25 meters, it will be accurate
			// enough
			// status is ready
			ivGpsStatus.setImageResource(R.drawable.ic_gps_status_green);
			tvGpsStatus.setText(R.string.gps_status_initial);
		} else if (accuracy > 25) {
			// current accuracy is worse than 25 meters, it is not accurate
			// status is not ready
			ivGpsStatus.setImageResource(R.drawable.ic_gps_status_yellow);
			tvGpsStatus.setText(R.string.gps_status_waiting);
		} else {
			ivGpsStatus.setImageResource(R.drawable.ic_gps_status_red);
			tvGpsStatus.setText(R.string.gps_status_waiting);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("PS", "connected");
		// Updates are requested only once the client reports it is connected.
		initLocationManager();
	}

	@Override
	public void onDisconnected() {
		Log.d("PS", "disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("PS", "connect failed");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A screen view is sent on every start; onStop reports the stop to the same tracker.
		Tracker tracker = EasyTracker.getInstance(this);

		// Set screen name.
		tracker.set(Fields.SCREEN_NAME, "Free Ride Mode");

		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving with back instead of ending the session must not leave the timer reposting
		customHandler.removeCallbacks(updateTimerThread);
	}

	@Override
	public void onClick(View v) {
		// Only the end-session button is registered with this listener.
		if (v.getId() == R.id.button_join) {
			endSession();
		}
	}
}
