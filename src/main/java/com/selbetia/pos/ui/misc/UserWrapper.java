/*
 * Wraps a user transfer object with two amounts and a selection flag for list rows, and orders
 * wrappers by the user's first name, ignoring case. The amounts are set only at construction, and
 * nothing here checks them for null.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;

import java.math.BigDecimal;

public class UserWrapper implements Comparable<UserWrapper> {

	private UserResponseDto user;
	private BigDecimal primaryAmount;
	private BigDecimal secondaryAmount;
	private boolean selected;

	public UserWrapper(UserResponseDto user, BigDecimal primaryAmount, BigDecimal secondaryAmount, Boolean selected) {
		this.user = user;
		this.primaryAmount = primaryAmount;
		this.secondaryAmount = secondaryAmount;
		this.selected = selected;
	}

	public UserResponseDto getUser() {
		return user;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public BigDecimal getPrimaryAmount() {
		return primaryAmount;
	}

	public BigDecimal getSecondaryAmount() {
		return secondaryAmount;
	}

	/**
	 * Only first names are compared, so "ann" Smith and "Ann" Jones compare equal (0) and keep
	 * their prior order under a stable sort.
	 */
	public int compareByFirstName(UserWrapper other) {
		return getUser().getFirstName().compareToIgnoreCase(other.getUser().getFirstName());
	}

	@Override
	public int compareTo(UserWrapper another) {
		return compareByFirstName(another);
	}
}
