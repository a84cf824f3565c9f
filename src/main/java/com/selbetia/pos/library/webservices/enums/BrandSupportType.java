/*
 * Assigns each support kind a consecutive integer key from 100000 to 100004, and fromKey converts
 * such a key back to its constant.
 */
package com.selbetia.pos.library.webservices.enums;

public enum BrandSupportType
{
	// @formatter:off
	// Enumeration definitions
	ExternalLink(100000),
	Zendesk(100001),
	Email(100002),
	CustomIntegration(100003),
	StaticHtml(100004);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private BrandSupportType(int key)
	{
		this.key = key;
	}
	
	/**
	 * Any key outside that range gives null, so callers must check the result.
	 */
	public static BrandSupportType fromKey(int key)
	{
		BrandSupportType type = null;
		for (BrandSupportType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
