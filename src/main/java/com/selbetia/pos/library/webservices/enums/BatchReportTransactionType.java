/*
 * Three plain constants with no key, so no integer lookup exists.
 */
package com.selbetia.pos.library.webservices.enums;

public enum BatchReportTransactionType
{
	Sale, Refund, PartialRefund;
}
