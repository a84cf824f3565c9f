/*
 * Four fair confirmation states: Home, FairInfo, FairType and TaxRate.
 */
package com.selbetia.pos.constants.enums;

public enum FairConfirmationStatus {
    Home, FairInfo, FairType, TaxRate,
}
