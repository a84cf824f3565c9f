/*
 * Lists hardware roles, each with an integer id and a display description; fromId and
 * fromDescription both scan values() and return the first match or null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum HardwareType
{
	// @formatter:off
	// Enumeration definitions
	None(100000, "None"),
	AccessoryDisplay(100001, "Accessory Display"), 
	CustomerFacingDisplay(100002, "Customer Facing Display"),
	Scanner(100003, "Scanner"),
	/**
	 * Still returned by both lookups; the annotation only produces compile-time warnings where the
	 * constant is referenced.
	 */
	@Deprecated
	Swiper(100004, "Swiper"),
	PaymentTerminal(100005, "Payment Terminal"),
	ReceiptPrinter(100006, "Receipt Printer"),
	StationPrinter(100007, "Station Printer"),
	CleartextCardReader(100008, "Cleartext Card Reader");
	// @formatter:on
	
	// Enumeration structures
	public int id;
	public String description;
	
	private HardwareType(int id, String description)
	{
		this.id = id;
		this.description = description;
	}
	
	public static HardwareType fromId(int id)
	{
		HardwareType type = null;
		for (HardwareType item : values())
		{
			if (item.id == id)
			{
				return item;
			}
		}
		return type;
	}
	
	/**
	 * Matches exactly and case-sensitively, so "receipt printer" gives null; a null argument also
	 * gives null, since equals is called on each constant's description.
	 */
	public static HardwareType fromDescription(String description)
	{
		HardwareType type = null;
		for (HardwareType item : values())
		{
			if (item.description.equals(description))
			{
				return item;
			}
		}
		return type;
	}
}
