/*
 * Lists the possible results of a cardholder verification step as plain constants with no extra
 * data.
 */
package com.selbetia.pos.library.constants.enums;

public enum CvmResult
{
    PinOnline,
    PinOfflineEncr,
    PinOfflinePlain,
    SignatureRequired,
    Failed,
    NoCvmRequested,
    NotAvailable,
    Other
}
