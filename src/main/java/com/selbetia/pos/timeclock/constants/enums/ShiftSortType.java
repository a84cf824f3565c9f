/*
 * Lists sort orders for shifts by creation, revision, clock-in or clock-out time.
 */
package com.selbetia.pos.timeclock.constants.enums;

public enum ShiftSortType
{
    CreationAsc,
    CreationDesc,
    RevisionAsc,
    RevisionDesc,
    ClockInAsc,
    ClockInDesc,
    ClockOutAsc,
    ClockOutDesc,
}
