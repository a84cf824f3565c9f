/*
 * Three discount methods with integer keys; fromKey returns the matching constant, or null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum DiscountMethodType
{
	// @formatter:off
	// Enumeration definitions
	None(0),
	EveryOtherItem(10000), 
	LowestPricedItems(10001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private DiscountMethodType(int key)
	{
		this.key = key;
	}
	
	public static DiscountMethodType fromKey(int key)
	{
		DiscountMethodType type = null;
		for (DiscountMethodType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
