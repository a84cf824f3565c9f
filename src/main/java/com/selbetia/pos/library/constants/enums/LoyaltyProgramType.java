package com.selbetia.pos.library.constants.enums;

/**
 * Only the constant names are defined here; how each type is scored lives elsewhere.
 */
public enum LoyaltyProgramType
{
    Punches,
    Points,
    Amount
}
