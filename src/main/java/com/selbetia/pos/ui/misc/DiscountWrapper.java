/*
 * Wraps a discount transfer object with a selected flag, an auto-applied flag and an integer
 * priority. Wrappers are ordered by ascending priority.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;

public class DiscountWrapper implements Comparable<DiscountWrapper> {

	private DiscountDto discount;
	private boolean selected;
	private boolean autoApplied;
	private int priority;

	public DiscountWrapper(DiscountDto discount, boolean selected, boolean autoApplied, int priority) {
		this.discount = discount;
		this.selected = selected;
		this.autoApplied = autoApplied;
		this.priority = priority;
	}

	public DiscountDto getDiscount() {
		return discount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isAutoApplied() {
		return autoApplied;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The explicit three-way comparison returns only -1, 0 or 1 and cannot overflow the way
	 * subtracting priorities could at extreme values. Priorities 1 and 5 give -1, so priority 1
	 * sorts first.
	 */
	public int compareByPriority(DiscountWrapper other) {
		return getPriority() > other.getPriority() ? 1 : getPriority() < other.getPriority() ? -1 : 0;
	}

	@Override
	public int compareTo(DiscountWrapper another) {
		return compareByPriority(another);
	}
}
