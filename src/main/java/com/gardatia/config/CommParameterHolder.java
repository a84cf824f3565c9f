/*
 * Wraps one CommParameter, returning it as is and reusing its text as its own.
 */
package com.gardatia.config;

import com.landicorp.emv.comm.api.CommParameter;

public class CommParameterHolder {
	private CommParameter commParameter;

	public CommParameter getCommParameter() {
		return commParameter;
	}

	@Override
	public String toString() {
		return commParameter.toString();
	}
}
