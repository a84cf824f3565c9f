/*
 * Supported time zones, each holding a numeric key, a display description, a second zone name and
 * a region id. Constants can be found by key or by region id, and both lookups return null when
 * nothing matches.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TimeZoneType
{
    UTC(100000, "(GMT) Universal Coordinated Time", "UTC", "Etc/UTC"),
    PacificTime(100001, "(GMT-08:00) Pacific Time (US and Canada)", "Pacific Standard Time", "America/Los_Angeles"),
    ArizonaTime(100002, "(GMT-07:00) Arizona", "U.S. Mountain Standard Time", "America/Phoenix"),
    MountainTime(100003, "(GMT-07:00) Mountain Time (US and Canada)", "Mountain Standard Time", "America/Denver"),
    CentralTime(100004, "(GMT-06:00) Central Time (US and Canada)", "Central Standard Time", "America/Chicago"),
    EasternTime(100005, "(GMT-05:00) Eastern Time (US and Canada)", "Eastern Standard Time", "America/New_York"),
    HawaiiTime(100006, "(GMT-10:00) Hawaii", "Hawaiian Standard Time", "Pacific/Honolulu"),
    AtlanticTime(100007, "(GMT-04:00) Atlantic Time (Canada)", "Atlantic Standard Time", "America/Halifax"),
    PuertoRicoTime(100008, "(GMT-04:00) Puerto Rico", "Paraguay Standard Time", "America/Puerto_Rico"),
    AlaskanTime(100009, "(GMT-09:00) Alaska", "Alaskan Standard Time", "America/Anchorage");

    public int key;
    public String description;
    public String winTimeZone;
    /**
     * Region-style zone id such as America/Chicago, the form java.time.ZoneId.of accepts; fromTzId
     * matches against it exactly.
     */
    public String tzId;

    TimeZoneType(int key, String description, String winTimeZone, String tzId)
    {
        this.key = key;
        this.description = description;
        this.winTimeZone = winTimeZone;
        this.tzId = tzId;
    }

    /**
     * Linear scan over keys 100000 to 100009.
     */
    public static TimeZoneType fromKey(int key)
    {
        for (TimeZoneType val : TimeZoneType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }

    /**
     * Calls equals on each constant's tzId, so matching is case-sensitive:
     * fromTzId("America/Denver") gives MountainTime, while "america/denver" or null gives null.
     */
    public static TimeZoneType fromTzId(String tzId)
    {
        for (TimeZoneType val : TimeZoneType.values())
        {
            if (val.tzId.equals(tzId))
            {
                return val;
            }
        }
        return null;
    }
}
