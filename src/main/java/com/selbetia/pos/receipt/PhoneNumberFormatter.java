/*
 * Formats phone numbers with libphonenumber, parsing against the country of the default Locale. It
 * keeps only numbers that pass isValidNumber, and parse failures are logged through PosLogger
 * before the original input is returned.
 */
package com.selbetia.pos.receipt;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selbetia.pos.library.utils.PosLogger;

import java.util.Locale;

public class PhoneNumberFormatter {
    public static final String TAG = PhoneNumberFormatter.class.getName();

    public static String format(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Numbers accepted for the device's region come back in national format, anything else unchanged
        try {
            Phonenumber.PhoneNumber phoneProto = phoneUtil.parse(phoneNumber, Locale.getDefault()
                                                                                              .getCountry());

            // A number that parses but fails validation is returned unchanged as well.
            if (phoneUtil.isValidNumber(phoneProto)) {
                return phoneUtil.format(phoneProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (NumberParseException npe) {
            PosLogger.logConfigWithTag(TAG, npe.toString());
        }

        return phoneNumber;
    }
}
