/*
 * Five status constants keyed 100001 to 100005 in declaration order; fromKey maps a key to its
 * constant, and 100000 or any unlisted key gives null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum FairStatusType
{
	// @formatter:off
	// Enumeration definitions
	Future(100001),
	Provisioned(100002),
	Underway(100003),
	PendingCloseout(100004),
	ClosedOut(100005);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private FairStatusType(int key)
	{
		this.key = key;
	}
	
	public static FairStatusType fromKey(int key)
	{
		FairStatusType type = null;
		for (FairStatusType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
