/*
 * Four fair kinds with keys in the 200001 to 200004 range; fromKey returns the constant for a key,
 * or null if none matches.
 */
package com.selbetia.pos.library.webservices.enums;

public enum FairType
{
	// @formatter:off
	// Enumeration definitions
	Regular(200001),
	CAWSE(200002),
	Employee(200003),
	BOGO(200004);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private FairType(int key)
	{
		this.key = key;
	}
	
	public static FairType fromKey(int key)
	{
		FairType type = null;
		for (FairType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
