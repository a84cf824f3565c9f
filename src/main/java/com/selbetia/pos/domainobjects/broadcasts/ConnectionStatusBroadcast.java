/*
 * Holds a single connected flag that reports connection state. A new instance reports false until
 * setConnected is called, because boolean fields default to false.
 */
package com.selbetia.pos.domainobjects.broadcasts;

public class ConnectionStatusBroadcast {

	private boolean mIsConnected;

	/* *************************************************************************************************************
	 *
	 * 	Getters/Setters
	 *
	 * *************************************************************************************************************
	 */
	public boolean isConnected() {
		return mIsConnected;
	}

	public void setConnected(boolean isConnected) {
		this.mIsConnected = isConnected;
	}
}
