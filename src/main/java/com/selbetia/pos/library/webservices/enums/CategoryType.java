/*
 * Holds three category levels, each with an integer key; fromKey returns the constant whose key
 * equals the argument, e.g. 100002 gives Group.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CategoryType
{
	// @formatter:off
	// Enumeration definitions
	Category(100000),
	SubCategory(100001),
	Group(100002);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private CategoryType(int key)
	{
		this.key = key;
	}
	
	public static CategoryType fromKey(int key)
	{
		CategoryType type = null;
		for (CategoryType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		// Still null here, since a match returns from inside the loop.
		return type;
	}
}
