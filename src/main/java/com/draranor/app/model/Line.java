package com.draranor.app.model;

import com.draranor.app.helper.Point;

import java.io.Serializable;

/**
 * A gate line across the track (start, finish or split), from its outer to its inner point.
 * Serializable so it can be stored inside Track.
 */
public class Line implements Serializable {

	private Point outer;
	private Point inner;

	public Line(Point outer, Point inner) {
		this.outer = outer;
		this.inner = inner;
	}

	public Point getOuter() {
		return outer;
	}

	public Point getInner() {
		return inner;
	}
}
