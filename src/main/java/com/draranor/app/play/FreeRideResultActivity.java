/*
 * Shows the summary of a finished free ride: average speed, top speed, distance, elapsed time and
 * the route drawn on a fixed map. All values come from the intent extras put by FreeRideActivity
 * and are read in onCreate before the labels and map are set up, since both depend on them. Speeds
 * arrive in metres per second and distance in metres, and each is converted to the unit chosen in
 * the settings. Back leads to RootActivity in a fresh task instead of the ride screen.
 */
package com.draranor.app.play;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.helper.Point;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.helper.TimeFormatHelper;

import java.util.ArrayList;

public class FreeRideResultActivity extends BaseActivity {

	// data result
	long totalDistance = 0;
	double avgSpeed = 0;
	float topSpeed = 0;
	long timeUsed = 0;
	/**
	 * The map bounds and polyline are built from this list; FreeRideActivity opens this screen
	 * only when at least one point was sampled.
	 */
	ArrayList<Point> points;

	// widget
	TextView tvAvgSpeed;
	TextView tvTopSpeed;
	TextView tvDistance;
	TextView tvTime;

	SettingHelper settingHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_ride_result);

		settingHelper = new SettingHelper(this);
		// Must run before bindWidget, which draws the map and labels from these fields.
		getDataFromIntent();
		bindWidget();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		// Keys and types mirror the extras put by FreeRideActivity; a missing number defaults to
		// 0.
		totalDistance = intent.getLongExtra("totalDistance", 0);
		avgSpeed = intent.getDoubleExtra("avgSpeed", 0);
		topSpeed = intent.getFloatExtra("topSpeed", 0);
		points = intent.getParcelableArrayListExtra("points");
		timeUsed = intent.getLongExtra("timeUsed", 0);
		Log.d("WMRC", "totalDistance:" + totalDistance);
		Log.d("WMRC", "avgSpeed:" + avgSpeed);
		Log.d("WMRC", "topSpeed:" + topSpeed);
		Log.d("WMRC", "points size:" + points.size());
		Log.d("WMRC", "timeUsed:" + timeUsed);
	}

	private void bindWidget() {
		tvAvgSpeed = ((TextView) findViewById(R.id.FreeRideResultActivity_tv_avg_speed));
		tvTopSpeed = ((TextView) findViewById(R.id.FreeRideResultActivity_tv_top_speed));
		tvDistance = ((TextView) findViewById(R.id.FreeRideResultActivity_tv_distance));
		tvTime = ((TextView) findViewById(R.id.FreeRideResultActivity_tv_time));
		setUpMapIfNeeded();
		setupResult();
	}

	private void setupResult() {
		updateAvgSpeedUi();
		updateTopSpeedUi();
		updateTotalDistanceUi();
		updateTimeUi();
	}

	private void updateAvgSpeedUi() {
		String display;
		if (settingHelper.getSettingDisplayUnitKm()) {
			// show in KM
			display = String.format("%.0f ", avgSpeed * 3.6f) + getString(R.string.app_kph);
		} else {
			// show in MPH
			display = String.format("%.0f ", avgSpeed * 2.23694f) + getString(R.string.app_mph);
		}
		tvAvgSpeed.setText(display);
	}

	private void updateTopSpeedUi() {
		String display;
		if (settingHelper.getSettingDisplayUnitKm()) {
			// show in KM
			display = String.format("%.0f ", topSpeed * 3.6f) + getString(R.string.app_kph);
		} else {
			// show in MPH
			display = String.format("%.0f ", topSpeed * 2.23694f) + getString(R.string.app_mph);
		}
		tvTopSpeed.setText(display);
	}

	private void updateTotalDistanceUi() {
		String display;
		if (settingHelper.getSettingDisplayUnitKm()) {
			// show in KM
			display = String.format("%.0f ", (float) totalDistance * 0.001f) + getString(R.string.app_km);
		} else {
			// show in miles
			display = String.format("%.0f ", (float) totalDistance * 0.000621371f) + getString(R.string.app_m);
		}
		tvDistance.setText(display);
	}

	private void updateTimeUi() {
		// The format includes hours, unlike the minute-based format of the live timer.
		String display = TimeFormatHelper.formatInHourMinuteSecMilliSec(timeUsed);
		tvTime.setText(display);
	}

	GoogleMap map;

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (map == null) {
			// Try to obtain the map from the MapFragment.

			map = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.FreeRideResultActivity_map)).getMap();
			// Check if we were successful in obtaining the map.
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				// With gestures off the map stays fixed on the route.
				map.getUiSettings().setAllGesturesEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				LatLngBounds bounds = new LatLngBounds(new LatLng(
						Point.getMinLat(points), Point.getMinLng(points)),
						new LatLng(Point.getMaxLat(points), Point
								.getMaxLng(points)));
				// The route is fitted only at the first camera change, when the map has its size,
				// which newLatLngBounds with padding needs; the listener then removes itself so
				// later camera changes do not refit.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						// Move camera.
						LatLngBounds bounds = new LatLngBounds(
								new LatLng(Point.getMinLat(points), Point
										.getMinLng(points)), new LatLng(
										Point.getMaxLat(points), Point
												.getMaxLng(points)));
						// 60 pixels of padding around the route bounds.
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bounds, 60));
						map.setOnCameraChangeListener(null);
					}
				});

				// Geodesic segments join every sampled point in recorded order.
				PolylineOptions polylineOptions = new PolylineOptions()
						.color(getResources().getColor(R.color.ColorPrimary))
						.geodesic(true);
				for (int i = 0; i < points.size(); i++) {
					polylineOptions.add(new LatLng(points.get(i).getLatitude(),
							points.get(i).getLongitude()));
				}

				map.addPolyline(polylineOptions);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// NEW_TASK with CLEAR_TASK removes this and the ride screen from the task, so back cannot
		// return to a finished ride.
		Intent intent = new Intent(this, RootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// A screen view is sent on every start, and onStop reports the stop.
		Tracker tracker = EasyTracker.getInstance(this); 

		// Set screen name.
		tracker.set(Fields.SCREEN_NAME, "Free Ride Result");

		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
