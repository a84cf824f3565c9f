/*
 * Holds a label, an integer value that may be null, and a selection flag for entries shown in a
 * pickable list.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.receipt.VersionStringComparator;

/**
 * Labeled integer entry; the natural order compares upper-cased labels with VersionStringComparator.
 */
public class SortableEntry implements Comparable<SortableEntry> {

	private String label;
	private Integer value;
	private boolean selected;

	public SortableEntry(String label, Integer value, boolean selected) {
		this.label = label;
		this.value = value;
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

	public Integer getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int compareByLabel(SortableEntry other) {
		// Upper-casing both labels first makes the order ignore case. A new comparator is created
		// on every comparison, and both labels must be non-null.
		return new VersionStringComparator().compare(getLabel().toUpperCase(), other.getLabel().toUpperCase());
	}

	@Override
	public int compareTo(SortableEntry another) {
		return compareByLabel(another);
	}
}
