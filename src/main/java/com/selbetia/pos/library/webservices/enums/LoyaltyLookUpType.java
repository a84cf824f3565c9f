/*
 * Two lookup kinds, Email and Phone, keyed 10000 and 10001; fromKey maps a key to its constant by
 * scanning values(), returning null otherwise.
 */
package com.selbetia.pos.library.webservices.enums;

public enum LoyaltyLookUpType
{
	// @formatter:off
	// Enumeration definitions
	Email(10000), 
	Phone(10001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private LoyaltyLookUpType(int key)
	{
		this.key = key;
	}
	
	public static LoyaltyLookUpType fromKey(int key)
	{
		LoyaltyLookUpType type = null;
		for (LoyaltyLookUpType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
