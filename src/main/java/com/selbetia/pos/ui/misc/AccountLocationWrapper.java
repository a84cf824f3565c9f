/*
 * Pairs an account location transfer object with a selection flag for list rows. The location is
 * fixed at construction and only the flag changes afterwards, through setSelected.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.AccountLocationResponseDto;

public class AccountLocationWrapper implements Comparable<AccountLocationWrapper> {

	private AccountLocationResponseDto location;
	private boolean selected;

	public AccountLocationWrapper(AccountLocationResponseDto location, boolean selected) {
		this.location = location;
		this.selected = selected;
	}

	public AccountLocationResponseDto getLocation() {
		return location;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Orders by location name, ignoring case, so "east" sorts before "West". compareTo delegates
	 * here, which makes Collections.sort produce alphabetical order.
	 */
	public int compareByName(AccountLocationWrapper other) {
		return getLocation().getName().compareToIgnoreCase(other.getLocation().getName());
	}

	@Override
	public int compareTo(AccountLocationWrapper another) {
		return compareByName(another);
	}
}
