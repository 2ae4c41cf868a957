package com.draranor.app.helper;

import android.location.Location;

/**
 * All helper functions related to location
 *
 */
public class LocationHelper {
    //Value of distanceThreshold and gpsDistanceErrorThreshold should be changed to meet the requirements for different situations
    public static final float distanceThreshold = 0.5f; // use > instead of >=
    public static final float gpsDistanceErrorThreshold = 0.3f;

    /*find the moving speed between two locations with time stamp*/
    public static float getSpeed(Location location, Location previousLocation) {

        float distance = location.distanceTo(previousLocation);
        if(distance > distanceThreshold){
            distance -= gpsDistanceErrorThreshold;
        }else{
            distance = 0;
        }
        float time = (location.getTime() - previousLocation.getTime()) / 1000.0f;
        if (time == 0 || (time > 5))
            return -1;
        float speed = distance / time;
        if (speed < 0 || speed > 400) speed = -1;
        return speed;
    }

    /*Find the cross point between 2 line or not
    (lineStart,lineEnd): the two points form the line
    (from,to): the crossing line   */

    public static boolean isPassedLine(Point lineStart, Point lineEnd, Location from, Location to) {
        double x1 = lineStart.getLatitude();
        double y1 = lineStart.getLongitude();
        double x2 = lineEnd.getLatitude();
        double y2 = lineEnd.getLongitude();
        double x3 = from.getLatitude();
        double y3 = from.getLongitude();
        double x4 = to.getLatitude();
        double y4 = to.getLongitude();
        // intersection of the two lines, as the fraction t of the way from lineStart to lineEnd;
        // this also holds for lines of one latitude, and parallel lines give no point
        double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / ((x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3));
        PointXY crossPoint = new PointXY(x1 + t * (x2 - x1), y1 + t * (y2 - y1));


        PointXY p1 = new PointXY(x1, y1);
        PointXY p2 = new PointXY(x2, y2);
        PointXY p3 = new PointXY(x3, y3);
        PointXY p4 = new PointXY(x4, y4);
        return isPointBetween2Points(crossPoint, p1, p2) && isPointBetween2Points(crossPoint, p3, p4);
    }

    public static PointXY getCrossPointOf2Lines(Point lineStart, Point lineEnd, Location from, Location to) {
        double x1 = lineStart.getLatitude();
        double y1 = lineStart.getLongitude();
        double x2 = lineEnd.getLatitude();
        double y2 = lineEnd.getLongitude();
        double x3 = from.getLatitude();
        double y3 = from.getLongitude();
        double x4 = to.getLatitude();
        double y4 = to.getLongitude();
        // intersection of the two lines, as the fraction t of the way from lineStart to lineEnd;
        // this also holds for lines of one latitude, and parallel lines give no point
        double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / ((x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3));
        PointXY crossPoint = new PointXY(x1 + t * (x2 - x1), y1 + t * (y2 - y1));

        PointXY p1 = new PointXY(x1, y1);
        PointXY p2 = new PointXY(x2, y2);
        PointXY p3 = new PointXY(x3, y3);
        PointXY p4 = new PointXY(x4, y4);
        if (isPointBetween2Points(crossPoint, p1, p2) && isPointBetween2Points(crossPoint, p3, p4))
            return crossPoint;
        return null;
    }



    //Interpolation
    public static long timeBetweenCrossPointToPointB(Location crossPoint, Location pointA, Location pointB) {
        float distanceAB = pointA.distanceTo(pointB);
        float distanceCrossPointToPointB = crossPoint.distanceTo(pointB);
        long absTimeAB = Math.abs(pointB.getTime() - pointA.getTime());
        return (long) (distanceCrossPointToPointB * absTimeAB / distanceAB);
    }


    private static boolean isPointBetween2Points(PointXY mid, PointXY p1, PointXY p2) {
        boolean onX = p1.x < p2.x ? (mid.x >= p1.x && mid.x <= p2.x) : (mid.x <= p1.x && mid.x >= p2.x);
        boolean onY = p1.y < p2.y ? (mid.y >= p1.y && mid.y <= p2.y) : (mid.y <= p1.y && mid.y >= p2.y);
        return onX && onY;
    }

    /*find the time frame while the car hit the specified speed*/

    public static long timeBetweenSpeedPointToCurrentLocation(Location previousLocation, Location currentLocation, float targetSpeed) {
        float dva = Math.abs(previousLocation.getSpeed() - currentLocation.getSpeed());
        float dtime = Math.abs(targetSpeed - currentLocation.getSpeed()) * (currentLocation.getTime() - previousLocation.getTime()) / dva;
        // Equal speeds at both fixes tell nothing of when the target speed was passed
        if (Double.isNaN(dtime) || Double.isInfinite(dtime)) {
            dtime = 0;
        }
        return (long) dtime;
    }

    public static long actualAccelerateTime(float vt, float targetSpeed, long timeFrame) {
        float accelerateTime = targetSpeed * timeFrame / vt;
        if (Double.isNaN(accelerateTime)) {
            accelerateTime = 0;
        }
        return (long) Math.abs(accelerateTime);
    }

    public static long actualBrakeTime(float vt, float targetSpeed, long timeFrame) {
        float brakeTime = targetSpeed * timeFrame / vt;
        if (Double.isNaN(brakeTime)) {
            brakeTime = 0;
        }
        return (long) Math.abs(brakeTime);
    }
}
