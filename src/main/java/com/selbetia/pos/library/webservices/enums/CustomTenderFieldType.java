/*
 * Four field-format constants keyed consecutively from 100000; fromKey looks a key up by scanning
 * values(), e.g. 100003 returns Amount, and any unlisted key returns null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CustomTenderFieldType
{
	// @formatter:off
	// Enumeration definitions
	Text(100000), 
	Date(100001),
	Number(100002),
	Amount(100003);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private CustomTenderFieldType(int key)
	{
		this.key = key;
	}
	
	public static CustomTenderFieldType fromKey(int key)
	{
		CustomTenderFieldType type = null;
		for (CustomTenderFieldType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
