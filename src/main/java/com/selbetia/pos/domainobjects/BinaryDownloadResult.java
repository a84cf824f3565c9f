/*
 * Holds the outcome of a binary download as a status, a byte array and a destination file, each
 * stored and returned by plain accessors; nothing here checks that the three agree with each
 * other.
 */
package com.selbetia.pos.domainobjects;

import com.selbetia.pos.constants.enums.BinaryDownloadStatus;

import java.io.File;

public class BinaryDownloadResult {


	private BinaryDownloadStatus mStatus;
	private byte[] mByteArray;
	private File mDestinationFile;


	public BinaryDownloadStatus getStatus() {
		return mStatus;
	}

	public void setStatus(BinaryDownloadStatus status) {
		mStatus = status;
	}

	public byte[] getByteArray() {
		return mByteArray;
	}

	public void setByteArray(byte[] byteArray) {
		mByteArray = byteArray;
	}

	public File getDestinationFile() {
		return mDestinationFile;
	}

	public void setDestinationFile(File destinationFile) {
		mDestinationFile = destinationFile;
	}
}
