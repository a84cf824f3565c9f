package com.selbetia.toolkit;

/**
 * Basic information about the toolkit including the current version number.
 */
public class ToolkitInfo
{
	private static final String VERSION = ToolkitInfo.class.getSimpleName() + " = 1.5.1." + Integer.toString(7);

	//==========================================
	// METHODS
	//==========================================

	/**
	 * @return the version of the Toolkit in use.
	 */
	public static String getVersion()
	{
		return ToolkitInfo.VERSION;
	}

	//==========================================
	// Constructors
	//==========================================

	private ToolkitInfo()
	{
	}
}
