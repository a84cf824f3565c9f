/*
 * Plain holder with no logic: a sender fills it through the setters, and the getters hand the
 * title, message and reset flag back exactly as stored.
 */
package com.selbetia.pos.domainobjects.broadcasts;

/**
 * Asks for the user to be logged out, with the title and message to show on the login screen and
 * whether the app is to be reset.
 */
public class LogoutBroadcast {

	private boolean mLogoutRequested;
	/**
	 * Null until setTitle is called, and null is accepted, so readers of getTitle and getMessage
	 * need to handle it.
	 */
	private String mTitle;
	private String mMessage;
	/**
	 * False unless setResetApp(true) was called, as Java defaults boolean fields.
	 */
	private boolean mResetApp;

	/* *************************************************************************************************************
	 *
	 * 	Getters/Setters
	 *
	 * *************************************************************************************************************
	 */

	public void setLogoutRequested(boolean logoutRequested) {
		this.mLogoutRequested = logoutRequested;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public boolean isResetApp() {
		return mResetApp;
	}

	public void setResetApp(boolean resetApp) {
		this.mResetApp = resetApp;
	}

}
