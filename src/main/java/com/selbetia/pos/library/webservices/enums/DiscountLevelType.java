/*
 * Three discount levels keyed 10000 to 10002, one digit shorter than most sibling enums here;
 * fromKey maps a key back or returns null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum DiscountLevelType
{
	// @formatter:off
	// Enumeration definitions
	Order(10000), 
	Item(10001), 
	Bundle(10002);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private DiscountLevelType(int key)
	{
		this.key = key;
	}
	
	public static DiscountLevelType fromKey(int key)
	{
		DiscountLevelType type = null;
		for (DiscountLevelType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
