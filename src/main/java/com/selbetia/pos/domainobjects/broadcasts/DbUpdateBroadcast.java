/*
 * Holds four independent flags for the config database, config preferences, transaction database
 * and timeclock database, so one object can mark several of them at once. All start false and
 * change only through the setters, and nothing links the flags or checks that any is set.
 */
package com.selbetia.pos.domainobjects.broadcasts;

public class DbUpdateBroadcast {

	private boolean mIsConfigDb;
	private boolean mIsConfigPrefs;
	private boolean mIsTransactionDb;
	private boolean mIsTimeclockDb;

	/* *************************************************************************************************************
	 *
	 * 	Getters/Setters
	 *
	 * *************************************************************************************************************
	 */

	public boolean isConfigDb() {
		return mIsConfigDb;
	}

	public void setConfigDb(boolean isConfigDb) {
		this.mIsConfigDb = isConfigDb;
	}

	public boolean isConfigPrefs() {
		return mIsConfigPrefs;
	}

	public void setConfigPrefs(boolean isConfigPrefs) {
		this.mIsConfigPrefs = isConfigPrefs;
	}

	public boolean isTransactionDb() {
		return mIsTransactionDb;
	}

	public void setTransactionDb(boolean isTransactionDb) {
		this.mIsTransactionDb = isTransactionDb;
	}

	public boolean isTimeclockDb() {
		return mIsTimeclockDb;
	}

	public void setTimeclockDb(boolean timeclockDb) {
		this.mIsTimeclockDb = timeclockDb;
	}
}
