/*
 * Three upload kinds keyed 100000 to 100002; fromKey scans values() and returns the constant with
 * a matching key, such as LogFile for 100001, else null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum FileUploadType
{
	// @formatter:off
	// Enumeration definitions
	Default(100000), 
	LogFile(100001),
	AutomatedLogFile(100002);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private FileUploadType(int key)
	{
		this.key = key;
	}
	
	public static FileUploadType fromKey(int key)
	{
		FileUploadType type = null;
		for (FileUploadType item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		return type;
	}
}
