/*
 * Holds one application entry for a reader configuration and turns it into one hex string with
 * serialize. The constructor used fixes the kind: the six-argument one gives a contact entry, the
 * eleven-argument one a contactless entry with limits, tdol and TLV data, and the three-argument
 * one a full AID with ddol and no kind. serialize reads the fields through the getters and appends
 * a contactless tail only for that kind. equals and hashCode compare every string field.
 */
package com.gardatia.config;

import java.io.Serializable;

public final class AidConfig implements Serializable {

    /**
     * Kind of entry; it decides which tail serialize writes after the TAC fields.
     */
    private enum AidType {

        CONTACT_AID,
        CONTACTLESS_AID,
        CONTACT_AID_WITH_TLVDATA
    }

    /**
     * Set by the delegating constructors and never changed afterwards; it is null for entries
     * built from a full AID.
     */
    private AidType aidType;
    private String aidPrefix;
    private String aidSuffix;
    private String appVersion;
    private String tacDenial;
    private String tacOnline;
    private String tacDefault;
    private String transactionLimit;
    private String tdol;
    private String floorLimit;
    private String cvmLimit;
    private String tlvData;

    /**
     * Set only by the three-argument constructor; when fullAid is non-null, getAid returns it
     * instead of prefix plus suffix.
     */
    private String fullAid;
    private String ddol;

    /**
     * Contact entry: the limits, tdol and tlvData stay null, and serialize ends after tacDefault.
     */
    public AidConfig(String aidPrefix, String aidSuffix, String appVersion,
                     String tacDenial, String tacOnline, String tacDefault) {
        this(AidType.CONTACT_AID, aidPrefix, aidSuffix, appVersion, tacDenial, tacOnline, tacDefault,
                null, null, null, null, null);
    }

    /**
     * Contactless entry: serialize writes every argument, and tlvData must be non-null because its
     * length is taken there.
     */
    public AidConfig(String aidPrefix, String aidSuffix, String appVersion,
                     String tacDenial, String tacOnline, String tacDefault,
                     String transactionLimit, String tdol,
                     String floorLimit, String cvmLimit, String tlvData) {
        this(AidType.CONTACTLESS_AID, aidPrefix, aidSuffix, appVersion,
                tacDenial, tacOnline, tacDefault,
                transactionLimit, tdol, floorLimit, cvmLimit, tlvData);
    }

    /**
     * Shared field assignment for both kind-specific constructors; fullAid and ddol stay null
     * here.
     */
    private AidConfig(AidType aidType, String aidPrefix, String aidSuffix, String appVersion,
                      String tacDenial, String tacOnline, String tacDefault,
                      String transactionLimit, String tdol,
                      String floorLimit, String cvmLimit, String tlvData) {
        this.aidType = aidType;
        this.aidPrefix = aidPrefix;
        this.aidSuffix = aidSuffix;
        this.appVersion = appVersion;
        this.tacDenial = tacDenial;
        this.tacOnline = tacOnline;
        this.tacDefault = tacDefault;
        this.transactionLimit = transactionLimit;
        this.tdol = tdol;
        this.floorLimit = floorLimit;
        this.cvmLimit = cvmLimit;
        this.tlvData = tlvData;
    }

    /**
     * Leaves aidType null, so serialize writes no type-specific tail, and its AID text is the
     * full AID.
     */
    public AidConfig(String fullAid, String tacOnline, String ddol) {
        this.fullAid = fullAid;
        this.tacOnline = tacOnline;
        this.ddol = ddol;
    }

    /**
     * Prefers fullAid; otherwise it joins the parts, so prefix "A000" and suffix "0003" give
     * "A0000003".
     */
    public String getAid() {
        return fullAid != null ? fullAid : aidPrefix + aidSuffix;
    }

    public String getAidPrefix() {
        return aidPrefix;
    }

    public String getAidSuffix() {
        return aidSuffix;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    public String getDdol() {
        return ddol;
    }

    public String getTdol() {
        return tdol;
    }

    public String getTransactionLimit() {
        return transactionLimit;
    }

    public String getTlvData() {
        return tlvData;
    }

    public String getCvmLimit() {
        return cvmLimit;
    }

    public String getFloorLimit() {
        return floorLimit;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        // Uses getAid, so fullAid is written when present.
        String aid = getAid();
        // One-byte AID length, equal to the hex character count halved and written as two hex
        // digits: a 14-character AID gives 7, written as "07". An odd length rounds down.
        sb.append(String.format("%02X", aid.length() / 2));
        sb.append(aid);
        sb.append(getAppVersion());
        sb.append(getTacDenial());
        sb.append(getTacOnline());
        sb.append(getTacDefault());
        // Contactless tail: four value fields, then the TLV block with a two-byte length prefix.
        if (aidType == AidType.CONTACTLESS_AID) {
            sb.append(getTransactionLimit());
            sb.append(getTdol());
            sb.append(getFloorLimit());
            sb.append(getCvmLimit());
            String tlvData = getTlvData();
            // Byte count of the hex TLV text as four hex digits: 10 characters give 5, written as
            // "0005".
            sb.append(String.format("%04X", tlvData.length() / 2));
            sb.append(tlvData);
        }
        else if (aidType == AidType.CONTACT_AID_WITH_TLVDATA) {
            String tlvData = getTlvData();
            sb.append(String.format("%04X", tlvData.length() / 2));
            sb.append(tlvData);
        }
        return sb.toString();
    }

    /**
     * Combines every string field with the usual 31 multiplier; aidType is not included, matching
     * equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fullAid == null) ? 0 : fullAid.hashCode());
        result = prime * result + ((ddol == null) ? 0 : ddol.hashCode());
        result = prime * result + ((tacDefault == null) ? 0 : tacDefault.hashCode());
        result = prime * result + ((tdol == null) ? 0 : tdol.hashCode());
        result = prime * result + ((transactionLimit == null) ? 0 : transactionLimit.hashCode());
        result = prime * result + ((tacDenial == null) ? 0 : tacDenial.hashCode());
        result = prime * result + ((aidSuffix == null) ? 0 : aidSuffix.hashCode());
        result = prime * result + ((tacOnline == null) ? 0 : tacOnline.hashCode());
        result = prime * result + ((aidPrefix == null) ? 0 : aidPrefix.hashCode());
        result = prime * result + ((tlvData == null) ? 0 : tlvData.hashCode());
        result = prime * result + ((cvmLimit == null) ? 0 : cvmLimit.hashCode());
        result = prime * result + ((appVersion == null) ? 0 : appVersion.hashCode());
        result = prime * result + ((floorLimit == null) ? 0 : floorLimit.hashCode());
        return result;
    }

    /**
     * Null-aware, field-by-field string comparison over the same fields as hashCode; aidType is
     * not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AidConfig other = (AidConfig) obj;
        if (fullAid == null) {
            if (other.fullAid != null) return false;
        }
        else if (!fullAid.equals(other.fullAid)) return false;
        if (ddol == null) {
            if (other.ddol != null) return false;
        }
        else if (!ddol.equals(other.ddol)) return false;
        if (tacDefault == null) {
            if (other.tacDefault != null) return false;
        }
        else if (!tacDefault.equals(other.tacDefault)) return false;
        if (tdol == null) {
            if (other.tdol != null) return false;
        }
        else if (!tdol.equals(other.tdol)) return false;
        if (transactionLimit == null) {
            if (other.transactionLimit != null) return false;
        }
        else if (!transactionLimit.equals(other.transactionLimit)) return false;
        if (tacDenial == null) {
            if (other.tacDenial != null) return false;
        }
        else if (!tacDenial.equals(other.tacDenial)) return false;
        if (aidSuffix == null) {
            if (other.aidSuffix != null) return false;
        }
        else if (!aidSuffix.equals(other.aidSuffix)) return false;
        if (tacOnline == null) {
            if (other.tacOnline != null) return false;
        }
        else if (!tacOnline.equals(other.tacOnline)) return false;
        if (aidPrefix == null) {
            if (other.aidPrefix != null) return false;
        }
        else if (!aidPrefix.equals(other.aidPrefix)) return false;
        if (tlvData == null) {
            if (other.tlvData != null) return false;
        }
        else if (!tlvData.equals(other.tlvData)) return false;
        if (cvmLimit == null) {
            if (other.cvmLimit != null) return false;
        }
        else if (!cvmLimit.equals(other.cvmLimit)) return false;
        if (appVersion == null) {
            if (other.appVersion != null) return false;
        }
        else if (!appVersion.equals(other.appVersion)) return false;
        if (floorLimit == null) {
            if (other.floorLimit != null) return false;
        }
        else if (!floorLimit.equals(other.floorLimit)) return false;
        return true;
    }

    /**
     * Comma-joined aid, ddol and tacOnline; for entries without a full AID, ddol is null and
     * prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder aidString = new StringBuilder();
        aidString.append(getAid()).append(",");
        aidString.append(getDdol()).append(",");
        aidString.append(getTacOnline());
        return aidString.toString();
    }
}
