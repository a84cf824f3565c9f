/*
 * Carries a lock-request flag along with a message and the calling class name as plain strings.
 * The flag starts false and both strings start null, and no setter checks or changes the value it
 * stores.
 */
package com.selbetia.pos.domainobjects.broadcasts;

public class LockScreenBroadcast {

	private boolean mIsLockRequested;
	private String mMessage;
	private String mCallingClass;

	/* *************************************************************************************************************
	 *
	 * 	Getters/Setters
	 *
	 * *************************************************************************************************************
	 */

	public boolean isLockRequested() {
		return mIsLockRequested;
	}

	public void setIsLockRequested(boolean mIsLockRequested) {
		this.mIsLockRequested = mIsLockRequested;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getCallingClass() {
		return mCallingClass;
	}

	public void setCallingClass(String callingClass) {
		this.mCallingClass = callingClass;
	}

}
