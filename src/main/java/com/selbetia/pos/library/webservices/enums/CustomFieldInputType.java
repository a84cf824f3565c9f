/*
 * Five input-restriction constants keyed 100000 to 100004; fromKey returns the constant for a key,
 * so 100004 yields Numeric and 100005 yields null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CustomFieldInputType
{
	// @formatter:off
	// Enumeration definitions
	None(100000), 
	Any(100001), 
	AlphaOnly(100002),
	AlphaNumeric(100003), 
	Numeric(100004);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private CustomFieldInputType(int key)
	{
		this.key = key;
	}
	
	public static CustomFieldInputType fromKey(int key)
	{
		CustomFieldInputType type = null;
		for (CustomFieldInputType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
