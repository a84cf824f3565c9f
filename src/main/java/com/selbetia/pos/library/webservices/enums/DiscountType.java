/*
 * Five discount kinds keyed 10000 to 10004; fromKey converts a key to its constant, e.g. 10001 to
 * Percentage, and an unknown key to null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum DiscountType
{
	// @formatter:off
	// Enumeration definitions
	Amount(10000), 
	Percentage(10001), 
	TotalPrice(10002), 
	ItemPrice(10003),
	SpecialPricing(10004);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private DiscountType(int key)
	{
		this.key = key;
	}
	
	public static DiscountType fromKey(int key)
	{
		DiscountType type = null;
		for (DiscountType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
