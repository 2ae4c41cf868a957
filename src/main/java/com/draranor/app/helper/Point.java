package com.draranor.app.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A latitude/longitude pair. Serializable inside Track and Parcelable in the free ride's point
 * list; being both, it must never be passed to putExtra on its own (the call would be ambiguous).
 */
public class Point implements Serializable, Parcelable {

	private double latitude;
	private double longitude;

	public Point(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/*Bounds of a non-empty list of points, for the map's southwest and northeast corners*/

	public static double getMinLat(List<Point> points) {
		double min = points.get(0).getLatitude();
		for (Point point : points) min = Math.min(min, point.getLatitude());
		return min;
	}

	public static double getMinLng(List<Point> points) {
		double min = points.get(0).getLongitude();
		for (Point point : points) min = Math.min(min, point.getLongitude());
		return min;
	}

	public static double getMaxLat(List<Point> points) {
		double max = points.get(0).getLatitude();
		for (Point point : points) max = Math.max(max, point.getLatitude());
		return max;
	}

	public static double getMaxLng(List<Point> points) {
		double max = points.get(0).getLongitude();
		for (Point point : points) max = Math.max(max, point.getLongitude());
		return max;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		@Override
		public Point createFromParcel(Parcel src) {
			return new Point(src.readDouble(), src.readDouble());
		}

		@Override
		public Point[] newArray(int size) {
			return new Point[size];
		}
	};
}
