/*
 * Turns a stream of location fixes into lap and split timing for one track and vehicle. The
 * constructor registers this object as the location source's listener, and start and stop only
 * forward to that source. onLocationChanged grades each fix by accuracy, reports it to the
 * RaceManagerListener and pairs it with the previous accepted fix. processLocation then tests the
 * segment between the two fixes against the start line, then the finish line (course tracks only),
 * then the split lines, placing each crossing time inside the segment. Completed laps build up in
 * recordedLap for the getters at the end.
 */
package com.draranor.app.gpsmanager;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.draranor.app.helper.LocationHelper;
import com.draranor.app.helper.Point;
import com.draranor.app.helper.PointXY;
import com.draranor.app.helper.PrimitiveHelper;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Split;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;

import java.util.ArrayList;
import java.util.Date;

public class RaceManager implements LocationManagerListener {
	
	private static final String TAG = "RaceManager";
	
	/**
	 * NOT_STARTED lasts until the first start-line crossing, and a course track returns to it at
	 * the finish line.
	 */
	public enum Status {
		NOT_STARTED, STARTED
	};

	public enum LocationAvailability {
		NONE, POOR, GOOD
	}

	/**
	 * Receives every event raised below; it is called with no null check, so one must be supplied.
	 */
	public interface RaceManagerListener {
		public void onLocationChanged(Location currentLocation);
		public void locationAvailabilityChanged(LocationAvailability availability);
		public void statusChanged(Status status);
		public void splitRecorded(long splitTime);
		public void lapRecorded(Lap lap);
		public void lapCancelled();
	}
	
	protected ILocationManager locationManager;
	protected Track track;
	protected RaceManagerListener listener;
	protected Status status;
	protected LocationAvailability availability;
	protected Vehicle vehicle;
	protected Location lastLocation;
	protected Location currentLocation;
	private long sessionStartTimestamp;
	private SettingHelper settingHelper;
	
	public RaceManager(Context context, ILocationManager locationManager, RaceManagerListener listener, Track track, Vehicle vehicle) {
		this.locationManager = locationManager;
		this.listener = listener;
		this.track = track;
		this.vehicle = vehicle;
		this.settingHelper = new SettingHelper(context);
		sessionStartTimestamp = new Date().getTime();
		status = Status.NOT_STARTED;
		availability = LocationAvailability.NONE;
		// From here the location source delivers fixes to onLocationChanged and onLocationFailed.
		locationManager.setListener(this);		
	}
	
	public void start() {
		locationManager.start();
	}
	
	public void stop() {
		locationManager.stop();
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, "onLocationChanged");
		
		// The accuracy radius in metres grades the fix: up to 25 is GOOD, up to 70 is POOR and
		// anything larger is NONE; e.g. 40 gives POOR.
		LocationAvailability newAvailability = LocationAvailability.NONE;
		if (location.getAccuracy() <= 70) {
			newAvailability = LocationAvailability.POOR;
			if (location.getAccuracy() <= 25) {
				newAvailability = LocationAvailability.GOOD;				
			}
		}
		// The listener hears only changes of grade, not every fix with the same grade.
		if (newAvailability != availability) {
			availability = newAvailability;
			listener.locationAvailabilityChanged(availability);
		}

		// Fixes graded NONE are dropped and never become lastLocation or currentLocation.
		if (availability == LocationAvailability.NONE) {
			return;
		}

		listener.onLocationChanged(location);

		// The previous accepted fix and this one form the segment tested against track lines, so
		// the first accepted fix only seeds the pair.
		lastLocation = currentLocation;
		currentLocation = location;

		if (lastLocation == null) {
			return;
		}
		
		// topSpeed is updated before processLocation so that a lap ending on this fix includes its
		// speed; the start-line branch resets it afterwards.
		if (currentLocation.hasSpeed()) {
			if (location.getSpeed() > topSpeed) {
				topSpeed = location.getSpeed();
			}
		}

		processLocation();
	}

	@Override
	public void onLocationFailed(Error error) {
		
		Log.i(TAG, "onLocationFailed");
		
		// A failure always grades availability NONE and notifies only on a change; the stored
		// fixes are kept.
		LocationAvailability newAvailability = LocationAvailability.NONE;
		
		if (availability != newAvailability) {
			availability = newAvailability;
			listener.locationAvailabilityChanged(availability);			
		}

	}
	
	protected void processLocation() {
		
		// process for start line
		
		Point startLineOuter = track.getStartLine().getOuter();
		Point startLineInner = track.getStartLine().getInner();
		
		// A start-line crossing is handled alone: the method returns afterwards, so finish and
		// split lines are not tested on the same segment.
		if (LocationHelper.isPassedLine(startLineOuter, startLineInner, currentLocation, lastLocation)) {
			
			PointXY crossingPoint = LocationHelper.getCrossPointOf2Lines(startLineOuter, startLineInner, currentLocation, lastLocation);
			if (crossingPoint == null) {
				// shouldn't happen
				return;
			}
			
			// Milliseconds from the crossing point to the current fix, subtracted from the fix
			// time to give the crossing instant.
			long crossingTimeAgo = LocationHelper.timeBetweenCrossPointToPointB(locationFromPointXY(crossingPoint), lastLocation, currentLocation);
			
			if (status == Status.NOT_STARTED) {
				status = Status.STARTED;
				listener.statusChanged(status);
			} else {				
				Log.d("start", "pass start line n time");
				// E.g. lap start 10000, current fix at 95000, crossing 300 earlier: 94700 - 10000
				// = 84700 ms.
				long lapTime = (currentLocation.getTime() - crossingTimeAgo) - lapStartTimestamp;
				lapEnded(lapTime);
			}
			// The same crossing instant ends one lap and starts the next, so no time falls between
			// laps.
			lapStartTimestamp = currentLocation.getTime() - crossingTimeAgo;

			// Split state is reset only after lapEnded has used it, so the finished lap keeps its
			// splits and top speed.
			recordedSplitTime.clear();
			lastSplitNumber = 0;
			topSpeed = 0;
			
			return;
		}

		// process for finish line
		
		if (track.getTrackType() == Track.TrackType.TrackTypeCourse) {
			if (status == Status.STARTED) {
				// Applies only while a lap runs; afterwards the status returns to NOT_STARTED
				// until the start line is crossed again.
				Point finishLineOuter = track.getFinishLine().getOuter();
				Point finishLineInner = track.getFinishLine().getInner();
				if (LocationHelper.isPassedLine(finishLineOuter, finishLineInner, currentLocation, lastLocation)) {
					PointXY crossingPoint = LocationHelper.getCrossPointOf2Lines(finishLineOuter, finishLineInner, currentLocation, lastLocation);
					long crossingTimeAgo = LocationHelper.timeBetweenCrossPointToPointB(locationFromPointXY(crossingPoint), lastLocation, currentLocation);
					Log.d("finish", "pass finish line");
					long timestamp = currentLocation.getTime() - crossingTimeAgo;
					long lapTime = timestamp - lapStartTimestamp;
					lapEnded(lapTime);
					lastSplitTimestamp = timestamp;
					
					status = Status.NOT_STARTED;
					listener.statusChanged(status);
				}
			}
		}
		
		// process for split lines, which count only while a lap runs
		if (status != Status.STARTED) {
			return;
		}
		// Only the first split line crossed by this segment is handled, because every branch below
		// returns.
		Split[] splits = track.getSplits();
		for (int i = 0; i < splits.length; i++) {
			Split split = splits[i];
			Point splitLineOuter = split.getOuter();
			Point splitLineInner = split.getInner();
			if (LocationHelper.isPassedLine(splitLineOuter, splitLineInner, currentLocation, lastLocation)) {
				if (split.getSplitNumber() <= lastSplitNumber) {
					// ignore multiple and outdated records
					return;
				}
				if (split.getSplitNumber() != lastSplitNumber + 1) {
					// missed a split, cancel the lap
					lapStartTimestamp = 0;
					listener.lapCancelled();
					return;
				}
				PointXY crossingPoint = LocationHelper.getCrossPointOf2Lines(splitLineOuter, splitLineInner, currentLocation, lastLocation);
				long crossingTimeAgo = LocationHelper.timeBetweenCrossPointToPointB(locationFromPointXY(crossingPoint), lastLocation, currentLocation);
				long timestamp = currentLocation.getTime() - crossingTimeAgo;
				lastSplitTimestamp = timestamp;
				// Split times count from the lap start, not from the previous split.
				long splitTime = timestamp - lapStartTimestamp;
				recordedSplitTime.add(splitTime);
				listener.splitRecorded(splitTime);
				lastSplitNumber++;
				return;				
			}
		}
		
	}
	
	/**
	 * Wraps the crossing point as a Location with an empty provider, using x as latitude and y as
	 * longitude, for the timing helper.
	 */
	private Location locationFromPointXY(PointXY point) {
		Location location = new Location("");
		location.setLatitude(point.x);
		location.setLongitude(point.y);
		return location;
	}
	
	/**
	 * A lap counts only if every split on the track was recorded; otherwise it is neither stored
	 * nor reported as a lap.
	 */
	private void lapEnded(long lapTime) {
		if (track.getSplits().length != recordedSplitTime.size()) {
			listener.lapCancelled();
		} else {
			Lap lap = new Lap();
			lap.setTrackID(track.getTrackID());
			lap.setTrackName(track.getName());
			lap.setTrackLocation(track.getLocation());
			lap.setLapTime(lapTime);
			lap.setSplitTimes(PrimitiveHelper.toPrimitives(recordedSplitTime.toArray(new Long[recordedSplitTime.size()])));
			// Track distance divided by lap time in seconds; e.g. 2000 over 80000 ms gives 25.
			lap.setAvgSpeed(track.getDistance() / (lapTime / 1000f));
			lap.setMaxSpeed(topSpeed);
			lap.setVehicleID(vehicle.getVehicleID());
			lap.setUserID(settingHelper.getUserID());
			recordedLap.add(lap);
			listener.lapRecorded(lap);
		}
	}
	
	/**
	 * Start crossing of the current lap, taken from fix time; 0 means no lap is being timed.
	 */
	private long lapStartTimestamp = 0;
	/**
	 * Each elapsed-time getter returns -1 while its timestamp is still 0.
	 */
	public long getTimeSinceSessionStart() {
		if (this.sessionStartTimestamp == 0) {
			return -1;
		}
		return System.currentTimeMillis() - this.sessionStartTimestamp;
	}
	/**
	 * Fix times are compared directly with the system clock, both in epoch milliseconds.
	 */
	public long getTimeSinceLapStart() {
		if (lapStartTimestamp == 0) {
			return -1;
		}
		return System.currentTimeMillis() - lapStartTimestamp;
	}
	private long lastSplitTimestamp = 0;
	public long getTimeSinceLastSplit() {
		if (lastSplitTimestamp == 0) {
			return -1;
		}
		return System.currentTimeMillis() - lastSplitTimestamp;
	}
	protected float topSpeed = 0;
	private boolean isFirstStart = true;
	/**
	 * Split times of the current lap in order; cleared at each start-line crossing.
	 */
	private ArrayList<Long> recordedSplitTime = new ArrayList<Long>();
	private ArrayList<Lap> recordedLap = new ArrayList<Lap>();
	private int lastSplitNumber = 0;

	public Status getStatus() {
		return status;
	}
	public int getLastSplitNumber() {
		return lastSplitNumber;
	}
	public int getLapsCompleted() {
		return recordedLap.size();
	}
	/**
	 * Returns the stored list itself, so changes made by a caller alter getLapsCompleted and
	 * getFastestLap.
	 */
	public ArrayList<Lap> getLaps() {
		return recordedLap;
	}
	/**
	 * A linear scan for the smallest lap time; ties keep the earlier lap, and null is returned
	 * when no laps exist.
	 */
	public Lap getFastestLap() {
		if (recordedLap.size() == 0) {
			return null;
		}
		Lap fastestLap = recordedLap.get(0);
		for (int i = 1; i < recordedLap.size(); i++) {
			Lap l = recordedLap.get(i);
			if (l.getLapTime() < fastestLap.getLapTime()) {
				fastestLap = l;
			}
		}
		return fastestLap;
	}

}
