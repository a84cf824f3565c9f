/*
 * Three source constants keyed 100001, 100003 and 100006, leaving gaps; fromKey returns null for
 * gap keys such as 100002.
 */
package com.selbetia.pos.library.webservices.enums;

public enum LogSource
{
	// @formatter:off
	// Enumeration definitions
	AndroidPro(100001), 
	AndroidMobile(100003),
	AndroidECR(100006);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private LogSource(int key)
	{
		this.key = key;
	}
	
	public static LogSource fromKey(int key)
	{
		LogSource type = null;
		for (LogSource item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
