/*
 * Five log event kinds with integer keys; fromKey returns the constant for a key, or null.
 */
package com.selbetia.pos.library.webservices.enums;

// Enumeration definitions
public enum LogEvent
{
	/**
	 * Generic uses key 0, so fromKey(0) returns it.
	 */
	Generic(0), 
	SecurityAudit(100001), 
	ZipFinancialAudit(100002), 
	ApiRequest(100003), 
	ApiResponse(100004);
	
	public int key;
	
	private LogEvent(int key)
	{
		this.key = key;
	}
	
	public static LogEvent fromKey(int key)
	{
		LogEvent type = null;
		for (LogEvent item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
