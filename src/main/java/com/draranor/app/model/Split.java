/*
 * A Line that also carries its split number, set at construction and changeable later, and
 * Serializable so it can be stored within a Track.
 */
package com.draranor.app.model;

import com.draranor.app.helper.Point;

import java.io.Serializable;

public class Split extends Line implements Serializable {

	private int splitNumber;

	public Split (Point p1, Point p2, int number) {
		super (p1, p2);
		this.splitNumber = number;
	}
	
	public int getSplitNumber() {
		return splitNumber;
	}

	public void setSplitNumber(int splitNumber) {
		this.splitNumber = splitNumber;
	}
	
}
