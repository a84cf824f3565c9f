/*
 * Carries a single attention-required flag. It starts false because boolean fields default to
 * false, and after construction only setIsAttentionRequired changes it.
 */
package com.selbetia.pos.domainobjects.broadcasts;

public class TxQuarantineBroadcast {

	private boolean mIsAttentionRequired;

	/* *************************************************************************************************************
	 *
	 * 	Getters/Setters
	 *
	 * *************************************************************************************************************
	 */

	public boolean isAttentionRequired() {
		return mIsAttentionRequired;
	}

	public void setIsAttentionRequired(boolean isAttentionRequired) {
		this.mIsAttentionRequired = isAttentionRequired;
	}
}
