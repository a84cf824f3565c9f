/*
 * Pairs an account device transfer object with a mutable selection flag so list rows can track
 * checked devices. Its natural order is by device name, ignoring case, so sorting a list of these
 * wrappers gives alphabetical order.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.AccountDeviceDto;

public class AccountDeviceWrapper implements Comparable<AccountDeviceWrapper> {

	private AccountDeviceDto device;
	private boolean selected;

	public AccountDeviceWrapper(AccountDeviceDto device, Boolean selected) {
		this.device = device;
		this.selected = selected;
	}

	public AccountDeviceDto getDevice() {
		return device;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Case-insensitive, so "Printer" and "printer" compare equal (0) and keep their prior order
	 * under a stable sort. Both device names must be non-null.
	 */
	public int compareByName(AccountDeviceWrapper other) {
		return getDevice().getName().compareToIgnoreCase(other.getDevice().getName());
	}

	@Override
	public int compareTo(AccountDeviceWrapper another) {
		return compareByName(another);
	}
}
