package com.draranor.app.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class PointTest {

    @Test
    public void boundsOfARideSpanAllItsPoints() {
        // Extremes taken from different points, on both sides of the equator and meridian.
        ArrayList<Point> points = new ArrayList<Point>(Arrays.asList(
                new Point(0.5, -0.2), new Point(-1.25, 0.3), new Point(0.1, 2.75), new Point(3.0, -4.5)));

        assertEquals(-1.25, Point.getMinLat(points), 0);
        assertEquals(-4.5, Point.getMinLng(points), 0);
        assertEquals(3.0, Point.getMaxLat(points), 0);
        assertEquals(2.75, Point.getMaxLng(points), 0);
    }
}
