/*
 * Carries one register name as a plain string. The name stays null until setClaimRegisterName is
 * called, and the setter stores whatever it is given, including null.
 */
package com.selbetia.pos.domainobjects.broadcasts;

public class TxClaimConflictBroadcast {

	private String mClaimRegisterName;

	/* *************************************************************************************************************
	 *
	 * 	Getters/Setters
	 *
	 * *************************************************************************************************************
	 */
	public String getClaimRegisterName() {
		return mClaimRegisterName;
	}

	public void setClaimRegisterName(String claimRegisterName) {
		this.mClaimRegisterName = claimRegisterName;
	}
}
