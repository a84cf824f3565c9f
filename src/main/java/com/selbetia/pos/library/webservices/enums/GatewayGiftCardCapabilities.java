/*
 * Eleven capability constants, each with a consecutive key from 100000 to 100010; fromKey converts
 * a key to its constant.
 */
package com.selbetia.pos.library.webservices.enums;

public enum GatewayGiftCardCapabilities
{
	// @formatter:off
	// Enumeration definitions
	Sale(100000),
	Preauth(100001),
	Capture(100002),
	Void(100003),
	Reload(100004),
	Unload(100005),
	Activate(100006),
	Deactivate(100007),
	Issue(100008),
	Replace(100009),
	BalanceInquiry(100010);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private GatewayGiftCardCapabilities(int key)
	{
		this.key = key;
	}
	
	public static GatewayGiftCardCapabilities fromKey(int key)
	{
		GatewayGiftCardCapabilities type = null;
		for (GatewayGiftCardCapabilities item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		// Null for a key outside that range, e.g. 100011.
		return type;
	}
}
