/*
 * Has no fields and an empty constructor, so an instance carries no data and its type is all it
 * conveys.
 */
package com.selbetia.pos.domainobjects.broadcasts;

public class UserContextUpdatedBroadcast {

	/* *************************************************************************************************************
	 *
	 * 	Constructor
	 *
	 * *************************************************************************************************************
	 */
	public UserContextUpdatedBroadcast() {

	}
}
