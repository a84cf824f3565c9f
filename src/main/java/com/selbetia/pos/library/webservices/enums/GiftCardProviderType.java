/*
 * Six provider constants keyed in a 10000 series plus YesMan at 99999; fromKey finds any of them
 * by exact key, including 99999, and returns null otherwise.
 */
package com.selbetia.pos.library.webservices.enums;

public enum GiftCardProviderType
{
	// @formatter:off
	// Enumeration definitions
	None(10000), 
	Valutec(10001), 
	Vantiv(10002), 
	Synergy(10003), 
	Factor4(10004),
	YesMan(99999);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private GiftCardProviderType(int key)
	{
		this.key = key;
	}
	
	public static GiftCardProviderType fromKey(int key)
	{
		GiftCardProviderType type = null;
		for (GiftCardProviderType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
