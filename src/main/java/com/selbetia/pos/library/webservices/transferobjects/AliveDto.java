/*
 * Holds the server's current date and time; its field lacks @SerializedName, so the Gson naming in
 * use sets its JSON key.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import java.util.Date;

public class AliveDto extends BaseDto
{
	private Date mServerCurrentDateTime;

	public Date getServerCurrentDateTime()
	{
		return mServerCurrentDateTime;
	}

	public void setServerCurrentDateTime(Date serverCurrentDateTime)
	{
		this.mServerCurrentDateTime = serverCurrentDateTime;
	}
}
