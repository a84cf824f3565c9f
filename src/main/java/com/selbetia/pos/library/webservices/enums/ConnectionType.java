/*
 * Lists connection kinds, each with an integer id and a displayName that can differ from the
 * constant name, as with TCP_IP shown as TCP/IP; fromId recovers a constant from its id.
 */
package com.selbetia.pos.library.webservices.enums;

public enum ConnectionType
{
	// @formatter:off
	// Enumeration definitions
	None(100000, "None"),
	Bluetooth(100001, "Bluetooth"),
	USB(100002, "USB"),
	TCP_IP(100003, "TCP/IP"),
	Serial(100004, "Serial"),
	AudioJack(100005, "Audio Jack"),
	EloPayPoint(100006, "Elo PayPoint"),
	PowaPOS(100007, "PowaPOS"),
	Internal(100008, "Internal");
	// @formatter:on
	
	// Enumeration structures
	public int id;
	public String displayName;
	
	private ConnectionType(int id, String displayName)
	{
		this.id = id;
		this.displayName = displayName;
	}
	
	public static ConnectionType fromId(int id)
	{
		ConnectionType type = null;
		for (ConnectionType item : values())
		{
			if (item.id == id)
			{
				return item;
			}
		}
		// Null when the id is not one of 100000 to 100008.
		return type;
	}
}
