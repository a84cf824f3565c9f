/*
 * Holds a subset of HTTP status codes whose keys are the standard numeric codes themselves, so
 * fromKey(404) returns NotFound.
 */
package com.selbetia.pos.library.webservices.enums;

public enum HttpStatusCode
{
	// @formatter:off
	// Enumeration definitions
	OK(200),
	Created(201),
	Accepted(202),
	NotModified(304),
	BadRequest(400),
	Unauthorized(401),
	Forbidden(403),
	NotFound(404),
	MethodNotAllowed(405),
	Conflict(409),
	TooManyRequests(429),
	InternalServerError(500),
	NotImplemented(501),
	ServiceUnavailable(503);
	// @formatter:on
	
	// Enumeration structures
	public int key;
	
	private HttpStatusCode(int key)
	{
		this.key = key;
	}
	
	public static HttpStatusCode fromKey(int key)
	{
		HttpStatusCode type = null;
		for (HttpStatusCode item : values())
		{
			if (item.key == key)
			{
				return item;
			}
		}
		// Codes not listed, such as 302 or 502, return null rather than a generic constant.
		return type;
	}
}
