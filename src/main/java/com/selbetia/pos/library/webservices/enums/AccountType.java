/*
 * Pairs each account kind with an integer key; fromKey scans the constants in order and returns
 * the match, or null for an unlisted key.
 */
package com.selbetia.pos.library.webservices.enums;

public enum AccountType
{
	// @formatter:off
	// Enumeration definitions
	Restaurant(100000),
	Retail(100001);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private AccountType(int key)
	{
		this.key = key;
	}
	
	public static AccountType fromKey(int key)
	{
		AccountType type = null;
		for (AccountType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
