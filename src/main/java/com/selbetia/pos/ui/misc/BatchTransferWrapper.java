/*
 * Wraps a stored batch transfer with a selection flag. Wrappers are ordered by the transfer's
 * creation date-time, so a sorted list shows the most recent transfers first.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;

import java.util.Date;

public class BatchTransferWrapper implements Comparable<BatchTransferWrapper> {

	private TxDbBatchTransfer transfer;
	private boolean selected;

	public BatchTransferWrapper(TxDbBatchTransfer transfer, Boolean selected) {
		this.transfer = transfer;
		this.selected = selected;
	}

	public TxDbBatchTransfer getTransfer() {
		return transfer;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	// Newest first; entries without a creation date sort before dated ones.
	public int compareByCreationDate(BatchTransferWrapper other) {
		Date date1 = getTransfer().getCreationDateTime();
		Date date2 = other.getTransfer().getCreationDateTime();
		// The arguments are swapped to reverse chronological order. With date1 at 10:00 and date2
		// at 09:00, date2.compareTo(date1) is negative, so the 10:00 entry sorts first. Two
		// undated entries compare equal.
		return ((date1 == null && date2 == null) ? 0 : (date1 == null ? -1 : (date2 == null ? 1 : date2.compareTo(date1))));
	}

	@Override
	public int compareTo(BatchTransferWrapper another) {
		return compareByCreationDate(another);
	}
}
