/*
 * Small helpers for hex strings that are used when building encoded fields.
 */
package com.norvivan.payments.tlv;

import android.text.TextUtils;

import com.landicorp.util.StringUtil;

public class HexUtils {

    public static String toHex( String value )
    {
        // Null or empty input yields an empty string; otherwise the library's hex output has all
        // spaces removed.
        if( TextUtils.isEmpty( value ) )
        {
            return "";
        }
        String hexString = StringUtil.str2HexStr(value);
        return hexString.replace( " ", "" );
    }

    // Byte length of a hex string, as two hex digits.
    public static String lengthAsHex( Object value )
    {
        // Example: "A1B2C3" has 6 characters, giving 3 and "03". An odd length rounds down, and
        // 256 bytes or more produces three or more digits.
        if( value != null )
        {
            String length = value.toString();
            return String.format("%02X", length.length() / 2);
        }
        else
        {
            return "00";
        }
    }
}
