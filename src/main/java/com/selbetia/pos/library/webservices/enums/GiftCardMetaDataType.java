/*
 * Two constants, Activate and Reload, keyed 100000 and 100001; fromKey does a linear search and
 * returns the match, or null for any other key.
 */
package com.selbetia.pos.library.webservices.enums;

public enum GiftCardMetaDataType
{
	// @formatter:off
	// Enumeration definitions
	Activate(100000),
	Reload(100001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private GiftCardMetaDataType(int key)
	{
		this.key = key;
	}
	
	public static GiftCardMetaDataType fromKey(int key)
	{
		GiftCardMetaDataType type = null;
		for (GiftCardMetaDataType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
