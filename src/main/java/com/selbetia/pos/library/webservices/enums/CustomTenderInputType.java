/*
 * Two input constants keyed 100000 and 100001; fromKey returns AnyCharacter or NumbersOnly for
 * those keys and null otherwise, leaving any default to the caller.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CustomTenderInputType
{
	// @formatter:off
	// Enumeration definitions
	AnyCharacter(100000), 
	NumbersOnly(100001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private CustomTenderInputType(int key)
	{
		this.key = key;
	}
	
	public static CustomTenderInputType fromKey(int key)
	{
		CustomTenderInputType type = null;
		for (CustomTenderInputType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
