/*
 * Lists the stages of loyalty check-in and deal handling as plain constants.
 */
package com.selbetia.pos.library.constants.enums;

public enum LoyaltyState
{
    Idle,
    NotCheckedIn,
    CheckingIn,
    CheckedIn,
    CheckedInDealRedeemed,
    CheckedInDealApplied,
    CheckedInDealRefused,
    Unknown
}
