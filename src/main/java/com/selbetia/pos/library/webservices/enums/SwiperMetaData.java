/*
 * Names swipe metadata fields as plain constants, with no numeric keys or lookup.
 */
package com.selbetia.pos.library.webservices.enums;

public enum SwiperMetaData
{
    Model,
    FormatId,
    Track1Length,
    Track2Length,
    Track1Status,
    Track2Status,
    Ksn
}
