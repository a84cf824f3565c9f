/*
 * Splits a semicolon-separated certificate description into three nullable text fields and prints
 * them back as a JSON object that leaves out null fields.
 */
package com.gardatia.config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalratec.core.util.Logger2;

public class CertificateInfo implements Serializable {

    private static final String TAG = CertificateInfo.class.getSimpleName();

    public final String commonName;
    public final String oid;
    public final String date;

    /**
     * The only way to build an instance; the argument must not be null, since the constructor
     * calls length() on it.
     */
    public static CertificateInfo parse(String certificateInfo) {
        return new CertificateInfo(certificateInfo);
    }

    // Parses "commonName;oid;date", empty parts becoming null
    private CertificateInfo(String certificateInfo) {
        int certInfoLength = certificateInfo.length();

        // With no separator the whole text is the common name, and the later searches start past
        // the end, so oid and date become null.
        int commonNameEnd = certificateInfo.indexOf(";");
        if (commonNameEnd == -1) {
            commonNameEnd = certInfoLength;
        }

        String temp = null;

        // A leading ';' gives commonNameEnd 0, so commonName is null.
        if (commonNameEnd > 0) {
            temp = certificateInfo.substring(0, commonNameEnd);
            commonName = temp.isEmpty() ? null : temp;
        }
        else {
            commonName = null;
        }

        int oidStart = commonNameEnd + 1;
        int oidEnd = certificateInfo.indexOf(";", oidStart);
        if (oidEnd == -1) {
            oidEnd = certInfoLength;
        }

        // Trace for "abc;1.2": oidStart is 4 and there is no further ';', so oidEnd is 7 and oid
        // is "1.2"; dateStart 8 is past the end, so date is null.
        if (oidEnd > oidStart) {
            temp = certificateInfo.substring(oidStart, oidEnd);
            oid = temp.isEmpty() ? null : temp;
        }
        else {
            oid = null;
        }

        int dateStart = oidEnd + 1;
        // Text after a third ';' is ignored.
        int dateEnd = certificateInfo.indexOf(";", dateStart);
        if (dateEnd == -1) {
            dateEnd = certInfoLength;
        }

        if (dateEnd > dateStart) {
            temp = certificateInfo.substring(dateStart, dateEnd);
            date = temp.isEmpty() ? null : temp;
        }
        else {
            date = null;
        }
    }

    /**
     * Null-safe comparison of all three fields, consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CertificateInfo that = (CertificateInfo) obj;

        return (commonName != null ? commonName.equals(that.commonName) : that.commonName == null) &&
                (oid != null ? oid.equals(that.oid) : that.oid == null) &&
                (date != null ? date.equals(that.date) : that.date == null);
    }

    @Override
    public int hashCode() {
        int result = commonName != null ? commonName.hashCode() : 0;
        result = 31 * result + (oid != null ? oid.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }

    /**
     * A JSONException is logged, and the keys added before it are still returned.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            if (commonName != null) {
                json.put("common_name", commonName);
            }

            if (oid != null) {
                json.put("oid", oid);
            }

            if (date != null) {
                json.put("date", date);
            }
        } catch (JSONException e) {
            Logger2.logException(TAG, e);
        }

        return json.toString();
    }
}
