/*
 * Six data-type constants keyed by integers 100000 to 100005; fromKey maps a key back by linear
 * search, or returns null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CustomFieldDataType
{
	// @formatter:off
	// Enumeration definitions
	Text(100000), 
	DateTime(100001),
	/**
	 * Inside this enum, a qualified use such as Integer.valueOf resolves to this constant rather
	 * than java.lang.Integer, because a variable obscures a type of the same name.
	 */
	Integer(100002),
	Amount(100003), 
	Decimal(100004),
	Boolean(100005);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private CustomFieldDataType(int key)
	{
		this.key = key;
	}
	
	public static CustomFieldDataType fromKey(int key)
	{
		CustomFieldDataType type = null;
		for (CustomFieldDataType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
