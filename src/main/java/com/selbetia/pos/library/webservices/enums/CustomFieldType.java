/*
 * Two constants, None and Transaction, keyed 100000 and 100001; fromKey maps those keys back and
 * returns null for every other value.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CustomFieldType
{
	// @formatter:off
	// Enumeration definitions
	None(100000), 
	Transaction(100001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private CustomFieldType(int key)
	{
		this.key = key;
	}
	
	public static CustomFieldType fromKey(int key)
	{
		CustomFieldType type = null;
		for (CustomFieldType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
