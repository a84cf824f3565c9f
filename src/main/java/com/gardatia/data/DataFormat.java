package com.gardatia.data;

/**
 *The class to identify the data format.
 */
public enum DataFormat {

    /** The Alphabetic format. */
    ALPHABETIC,

    /** The Alphanumeric format. */
    ALPHANUMERIC,
    
    /** The Alphanumeric Special Characters  format. */
    ALPHANUMERIC_SPECIALCHARACTERS,

    /** The Binary format. */
    BINARY,

    /** The Compressed Numeric format. */
    COMPRESSED_NUMERIC,

    /** The Numeric format. */
    NUMERIC,

    /** Format Defined By Payment Systems format. */
    FORMAT_DEFINED_BY_PAYMENT_SYSTEMS,
   
    /** The Boolean format. */
    BOOLEAN,

    /** The Enumeration format. */
    ENUMERATION,

    /**
     * This semicolon ends the constant list. DataElement constants use only some of these formats,
     * and constants built without arguments have a null format rather than any value listed here.
     */
    ;
}
