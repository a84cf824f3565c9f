/*
 * Three fee-status constants keyed 100000 to 100002; fromKey returns Skipped, Applied or Refunded
 * for those keys and null for anything else.
 */
package com.selbetia.pos.library.webservices.enums;

public enum FeeStatusType
{
	// @formatter:off
	// Enumeration definitions
	Skipped(100000),
	Applied(100001),
	Refunded(100002);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private FeeStatusType(int key)
	{
		this.key = key;
	}
	
	public static FeeStatusType fromKey(int key)
	{
		FeeStatusType type = null;
		for (FeeStatusType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
