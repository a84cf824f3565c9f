/*
 * Derives a transaction type code from a terminal request's action and builds tag-length-value
 * strings from a tag and a hex value.
 */
package com.norvivan.payments.tlv;

import com.norvivan.payments.util.log.ErrorLogger;

import com.norvivan.payments.library.terminal.messages.TerminalRequest;

public class TransactionTypes
{
    private static final String TAG = TransactionTypes.class.getSimpleName();

    public static String transactionTypeCode( TerminalRequest request )
    {
        String code = null;
        // Goods and services tenders both give "00" and refunds give "20". Any other action is
        // logged and null is returned, so callers must handle null.
        switch( request.getTerminalAction() )
        {
            case TENDER_GOODS:
            case TENDER_SERVICES:
                code = "00";
                break;
            case TENDER_REFUND:
                code = "20";
                break;
            default:
                ErrorLogger.error( TAG, "No Transaction Type value found for terminal action:[%s]", request.getTerminalAction() );
                break;
        }
        return code;
    }

    // Builds a tag-length-value field from a tag and a hex value.
    public static String encodeField( String tag, String value )
    {
        // Example: tag "9C" with value "20" gives "9C" + "01" + "20" = "9C0120", since lengthAsHex
        // counts two hex digits per byte.
        return tag + HexUtils.lengthAsHex( value ) + value;
    }
}
