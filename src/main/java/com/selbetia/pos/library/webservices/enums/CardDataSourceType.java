/*
 * Ties each card data source to a final integer id starting at 0; fromId walks values() and
 * returns the constant with that id.
 */
package com.selbetia.pos.library.webservices.enums;

public enum CardDataSourceType
{
	// @formatter:off
	// Enumeration definitions
	Unknown(0),
	Telephone(1);
	// @formatter:on
	
	// Enumeration structures
	public final int id;
	
	private CardDataSourceType(int id)
	{
		this.id = id;
	}
	
	/**
	 * Returns null for any id other than 0 or 1.
	 */
	public static CardDataSourceType fromId(int id)
	{
		CardDataSourceType type = null;
		for (CardDataSourceType item : values())
		{
			if (item.id == id)
			{
				return item;
			}
		}
		return type;
	}
}
