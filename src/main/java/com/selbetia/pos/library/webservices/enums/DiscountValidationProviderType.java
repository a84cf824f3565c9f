/*
 * Two constants keyed 10000 and 10001; fromKey maps 10000 to None, 10001 to the other constant,
 * and any other key to null, which is distinct from None.
 */
package com.selbetia.pos.library.webservices.enums;

public enum DiscountValidationProviderType
{
	// @formatter:off
	// Enumeration definitions
	None(10000), 
	SixFlags(10001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private DiscountValidationProviderType(int key)
	{
		this.key = key;
	}
	
	public static DiscountValidationProviderType fromKey(int key)
	{
		DiscountValidationProviderType type = null;
		for (DiscountValidationProviderType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
