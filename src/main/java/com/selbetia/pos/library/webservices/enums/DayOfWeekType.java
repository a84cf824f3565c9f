/*
 * Maps each weekday to a key and a dayOfWeek number; fromKey converts a key to its constant.
 */
package com.selbetia.pos.library.webservices.enums;

public enum DayOfWeekType
{
	// @formatter:off
	// Enumeration definitions
	Sunday(100000, 7), 
	Monday(100001, 1), 
	Tuesday(100002, 2),
	Wednesday(100003, 3), 
	Thursday(100004, 4), 
	Friday(100005, 5), 
	Saturday(100006, 6);
	// @formatter:on
	// Enumeration structures
	public int key;
	public int dayOfWeek;
	
	private DayOfWeekType(int key, int dayOfWeek)
	{
		this.key = key;
		this.dayOfWeek = dayOfWeek;
	}
	
	public static DayOfWeekType fromKey(int key)
	{
		DayOfWeekType type = null;
		for (DayOfWeekType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
