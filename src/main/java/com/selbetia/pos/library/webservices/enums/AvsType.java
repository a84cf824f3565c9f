/*
 * Gives each of the three constants an integer key, and fromKey maps a key back to its constant,
 * e.g. 100001 to Zip, or yields null when nothing matches.
 */
package com.selbetia.pos.library.webservices.enums;

public enum AvsType
{
	// @formatter:off
	// Enumeration definitions
	None(100000), 
	Zip(100001), 
	ZipAddress(100002);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private AvsType(int key)
	{
		this.key = key;
	}
	
	public static AvsType fromKey(int key)
	{
		AvsType type = null;
		for (AvsType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
