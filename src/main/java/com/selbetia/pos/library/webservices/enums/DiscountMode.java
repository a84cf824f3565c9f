/*
 * Five discount modes keyed 10000 to 10004; fromKey scans values() in declaration order and
 * returns the first constant whose key equals the argument, else null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum DiscountMode
{
	// @formatter:off
	// Enumeration definitions
	Manual(10000), 
	Discount(10001), 
	Loyalty(10002), 
	Promotion(10003), 
	PaymentTypeDiscount(10004);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private DiscountMode(int key)
	{
		this.key = key;
	}
	
	public static DiscountMode fromKey(int key)
	{
		DiscountMode type = null;
		for (DiscountMode item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
