package com.draranor.app.helper;

/**
 * A point in the plane used by the line-crossing maths: x is the latitude, y the longitude.
 */
public class PointXY {

    public double x;
    public double y;

    public PointXY(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
