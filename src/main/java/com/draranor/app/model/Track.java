/*
 * Holds one track's identity, type, picture URL, corner points, distance, bearing, start and
 * finish lines, split lines, and fastest car and bike times. Every member is a plain getter or
 * setter with no derived logic, and arrays and objects are returned by the same reference they
 * were set with. The class is Serializable, so serializing a Track also writes each referenced
 * Point, Line, Split and URL.
 */
package com.draranor.app.model;

import com.draranor.app.helper.Point;

import java.io.Serializable;
import java.net.URL;

public class Track implements Serializable {

	/**
	 * Each track type carries a fixed numeric code, 0 for any, 1 for circuit and 2 for course,
	 * which getType returns.
	 */
	public enum TrackType {
		TrackTypeAny (0),
		TrackTypeCircuit (1),
		TrackTypeCourse (2);

		private int type;

		TrackType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	private int trackID;
	private TrackType trackType;
	private String name;
	private String location;
	private URL pictureUrl;
	/**
	 * Point and Line must be Serializable types too, or writing a Track fails with
	 * NotSerializableException.
	 */
	private Point northWest;
	private Point southEast;
	private float distance;
	private float bearing;
	private Line startLine;
	/**
	 * Stored and returned by reference with no copy, so later changes to the caller's array show
	 * up in the track.
	 */
	private Split[] splits;
	private Line finishLine;
	/**
	 * Car and bike records are kept separately, and both stay 0 until set.
	 */
	private long fastestTimeCar;
	private long fastestTimeBike;

	public Track() {
		super();
	}

	/**
	 * @return the trackID
	 */
	public int getTrackID() {
		return trackID;
	}

	/**
	 * @param trackID the trackID to set
	 */
	public void setTrackID(int trackID) {
		this.trackID = trackID;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public void setTrackType(TrackType trackType) {
		this.trackType = trackType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public URL getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(URL pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public Point getNorthWest() {
		return northWest;
	}

	public void setNorthWest(Point northWest) {
		this.northWest = northWest;
	}

	public Point getSouthEast() {
		return southEast;
	}

	public void setSouthEast(Point southEast) {
		this.southEast = southEast;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public Line getStartLine() {
		return startLine;
	}

	public void setStartLine(Line startLine) {
		this.startLine = startLine;
	}

	public Line getFinishLine() {
		return finishLine;
	}

	public void setFinishLine(Line finishLine) {
		this.finishLine = finishLine;
	}

	public Split[] getSplits() {
		return splits;
	}

	public void setSplits(Split[] splits) {
		this.splits = splits;
	}
	
	/**
	 * @return the fastestTimeCar
	 */
	public long getFastestTimeCar() {
		return fastestTimeCar;
	}

	/**
	 * @param fastestTimeCar the fastestTimeCar to set
	 */
	public void setFastestTimeCar(long fastestTimeCar) {
		this.fastestTimeCar = fastestTimeCar;
	}

	/**
	 * @return the fastestTimeBike
	 */
	public long getFastestTimeBike() {
		return fastestTimeBike;
	}

	/**
	 * @param fastestTimeBike the fastestTimeBike to set
	 */
	public void setFastestTimeBike(long fastestTimeBike) {
		this.fastestTimeBike = fastestTimeBike;
	}

}
