/*
 * Flattens a list of row counts per section into one list of section/row positions. Each section
 * contributes a header entry with row SECTION_ROW, followed by one entry per row. Entries made by
 * the private constructor carry only section and row, so the size and lookup methods return 0 or
 * null on them.
 */
package com.draranor.app.helper;

import java.util.ArrayList;
import java.util.List;

public class IndexPath {
	
	public static final int SECTION_ROW = -1;
	
	private int section;
	private int row;
	private List<Integer> indexPath;
	private List<IndexPath> indexPaths;

	public IndexPath(List<Integer> indexPath) {
		this.indexPath = indexPath;
		indexPaths = new ArrayList<IndexPath>();
		// E.g. counts [2, 1] give (0,-1), (0,0), (0,1), (1,-1), (1,0), five entries in total.
		for (int section = 0; section < indexPath.size(); section++) {
			indexPaths.add(new IndexPath(section, SECTION_ROW));
			for (int row = 0; row < indexPath.get(section); row++) {
				indexPaths.add(new IndexPath(section, row));
			}
		}
	}
	
	private IndexPath(int section, int row) {
		this.section = section;
		this.row = row;
	}
	
	public IndexPath getIndexPath(int row) {
		if (indexPaths == null) {
			return null;
		}
		return indexPaths.get(row);
	}
	
	public int getTotalIndexPathSize() {
		if (indexPaths == null) {
			return 0;
		}
		return indexPaths.size();
	}
	
	public int getSectionSize() {
		if (indexPath == null) {
			return 0;
		}
		return indexPath.size();
	}
	
	public int getRowOfSectionSize(int section) {
		if (indexPath == null) {
			return 0;
		}
		return indexPath.get(section);
	}
	
	public int getSection() {
		return section;
	}
	
	public int getRow() {
		return row;
	}

}
