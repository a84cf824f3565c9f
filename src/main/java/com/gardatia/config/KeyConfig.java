/*
 * Collects seven ReaderVersionInfo values and four CertificateInfo values and renders them as one
 * JSON object. Callers fill a KeyConfigBuilder, whose with methods parse raw strings into those
 * types and store them on a private scratch KeyConfig; build copies those references into a fresh
 * instance. The result stays mutable through public setters. equals, hashCode and toString all
 * cover the same eleven fields, and each treats null as absent.
 */
package com.gardatia.config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyConfig implements Serializable {

    /**
     * Each version field is null until its with method runs; toString then omits its key.
     */
    private ReaderVersionInfo flrc;
    private ReaderVersionInfo fsrc;
    private ReaderVersionInfo alrc;
    private ReaderVersionInfo asrc;
    private ReaderVersionInfo brc;
    private ReaderVersionInfo erc;
    private ReaderVersionInfo tarc;
    /**
     * Certificate fields follow the same null-means-absent rule.
     */
    private CertificateInfo imsRootCa;
    private CertificateInfo rkmsSigningCertificate;
    private CertificateInfo rkmsEncryptionCertificate;
    private CertificateInfo customerCertificate;

    /**
     * Used only by KeyConfigBuilder to create its scratch instance, which starts with every field
     * null.
     */
    private KeyConfig() { }

    /**
     * Copies the builder's current references; later with calls replace values in the scratch
     * config only, so an instance already built keeps its values.
     */
    private KeyConfig(KeyConfigBuilder builder) {
        this.flrc = builder.config.getFlrc();
        this.fsrc = builder.config.getFsrc();
        this.alrc = builder.config.getAlrc();
        this.asrc = builder.config.getAsrc();
        this.brc = builder.config.getBrc();
        this.erc = builder.config.getErc();
        this.tarc = builder.config.getTarc();
        this.imsRootCa = builder.config.getImsRootCa();
        this.rkmsSigningCertificate = builder.config.getRkmsSigningCertificate();
        this.rkmsEncryptionCertificate = builder.config.getRkmsEncryptionCertificate();
        this.customerCertificate = builder.config.getCustomerCertificate();
    }

    public ReaderVersionInfo getFlrc() {
        return flrc;
    }

    /**
     * Setters let a built config change afterwards, which also changes its hashCode; an instance
     * changed while held in a hash-based collection stays filed under its old hash.
     */
    public void setFlrc(ReaderVersionInfo flrc) {
        this.flrc = flrc;
    }

    public ReaderVersionInfo getFsrc() {
        return fsrc;
    }

    public void setFsrc(ReaderVersionInfo fsrc) {
        this.fsrc = fsrc;
    }

    public ReaderVersionInfo getAlrc() {
        return alrc;
    }

    public void setAlrc(ReaderVersionInfo alrc) {
        this.alrc = alrc;
    }

    public ReaderVersionInfo getAsrc() {
        return asrc;
    }

    public void setAsrc(ReaderVersionInfo asrc) {
        this.asrc = asrc;
    }

    public ReaderVersionInfo getBrc() {
        return brc;
    }

    public void setBrc(ReaderVersionInfo brc) {
        this.brc = brc;
    }

    public ReaderVersionInfo getErc() {
        return erc;
    }

    public void setErc(ReaderVersionInfo erc) {
        this.erc = erc;
    }

    public ReaderVersionInfo getTarc() {
        return tarc;
    }

    public void setTarc(ReaderVersionInfo tarc) {
        this.tarc = tarc;
    }

    public CertificateInfo getImsRootCa() {
        return imsRootCa;
    }

    public void setImsRootCa(CertificateInfo imsRootCa) {
        this.imsRootCa = imsRootCa;
    }

    public CertificateInfo getRkmsSigningCertificate() {
        return rkmsSigningCertificate;
    }

    public void setRkmsSigningCertificate(CertificateInfo rkmsSigningCertificate) {
        this.rkmsSigningCertificate = rkmsSigningCertificate;
    }

    public CertificateInfo getRkmsEncryptionCertificate() {
        return rkmsEncryptionCertificate;
    }

    public void setRkmsEncryptionCertificate(CertificateInfo rkmsEncryptionCertificate) {
        this.rkmsEncryptionCertificate = rkmsEncryptionCertificate;
    }

    public CertificateInfo getCustomerCertificate() {
        return customerCertificate;
    }

    public void setCustomerCertificate(CertificateInfo customerCertificate) {
        this.customerCertificate = customerCertificate;
    }

    /**
     * Nests each non-null field as a JSON object under a fixed key such as "flrc_version". Each
     * field's toString is parsed back with new JSONObject, so it must yield JSON object text, else
     * a JSONException stops the filling.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            if (flrc != null) {
                json.put("flrc_version", new JSONObject(flrc.toString()));
            }
            if (fsrc != null) {
                json.put("fsrc_version", new JSONObject(fsrc.toString()));
            }
            if (alrc != null) {
                json.put("alrc_version", new JSONObject(alrc.toString()));
            }
            if (asrc != null) {
                json.put("asrc_version", new JSONObject(asrc.toString()));
            }
            if (brc != null) {
                json.put("brc_version", new JSONObject(brc.toString()));
            }
            if (erc != null) {
                json.put("erc_version", new JSONObject(erc.toString()));
            }
            if (tarc != null) {
                json.put("tarc_version", new JSONObject(tarc.toString()));
            }
            if (imsRootCa != null) {
                json.put("ims_root_ca", new JSONObject(imsRootCa.toString()));
            }
            if (rkmsSigningCertificate != null) {
                json.put("rkms_signing_certificate", new JSONObject(rkmsSigningCertificate.toString()));
            }
            if (rkmsEncryptionCertificate != null) {
                json.put("rkms_encryption_certificate", new JSONObject(rkmsEncryptionCertificate.toString()));
            }
            if (customerCertificate != null) {
                json.put("customer_certificate", new JSONObject(customerCertificate.toString()));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Replaces every backslash-slash pair in the rendered text with a plain slash, so "a\/b"
        // becomes "a/b".
        return json.toString().replace("\\/", "/");
    }

    /**
     * Uses the same eleven fields as equals, each null counting as 0, combined with the usual 31
     * multiplier.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((flrc == null) ? 0 : flrc.hashCode());
        result = prime * result + ((fsrc == null) ? 0 : fsrc.hashCode());
        result = prime * result + ((alrc == null) ? 0 : alrc.hashCode());
        result = prime * result + ((asrc == null) ? 0 : asrc.hashCode());
        result = prime * result + ((brc == null) ? 0 : brc.hashCode());
        result = prime * result + ((erc == null) ? 0 : erc.hashCode());
        result = prime * result + ((tarc == null) ? 0 : tarc.hashCode());
        result = prime * result + ((imsRootCa == null) ? 0 : imsRootCa.hashCode());
        result = prime * result + ((rkmsSigningCertificate == null) ? 0 : rkmsSigningCertificate.hashCode());
        result = prime * result + ((rkmsEncryptionCertificate == null) ? 0 : rkmsEncryptionCertificate.hashCode());
        result = prime * result + ((customerCertificate == null) ? 0 : customerCertificate.hashCode());
        return result;
    }

    /**
     * Requires an exact class match, then does a null-aware comparison of all eleven fields,
     * delegating to the ReaderVersionInfo and CertificateInfo equals methods.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        KeyConfig other = (KeyConfig) obj;
        // For each field, two nulls are equal and one null is unequal; otherwise the field's own
        // equals decides.
        if (flrc == null) {
            if (other.flrc != null) {
                return false;
            }
        }
        else if (!flrc.equals(other.flrc)) {
            return false;
        }
        if (fsrc == null) {
            if (other.fsrc != null) {
                return false;
            }
        }
        else if (!fsrc.equals(other.fsrc)) {
            return false;
        }
        if (alrc == null) {
            if (other.alrc != null) {
                return false;
            }
        }
        else if (!alrc.equals(other.alrc)) {
            return false;
        }
        if (asrc == null) {
            if (other.asrc != null) {
                return false;
            }
        }
        else if (!asrc.equals(other.asrc)) {
            return false;
        }
        if (brc == null) {
            if (other.brc != null) {
                return false;
            }
        }
        else if (!brc.equals(other.brc)) {
            return false;
        }
        if (erc == null) {
            if (other.erc != null) {
                return false;
            }
        }
        else if (!erc.equals(other.erc)) {
            return false;
        }
        if (tarc == null) {
            if (other.tarc != null) {
                return false;
            }
        }
        else if (!tarc.equals(other.tarc)) {
            return false;
        }
        if (imsRootCa == null) {
            if (other.imsRootCa != null) {
                return false;
            }
        }
        else if (!imsRootCa.equals(other.imsRootCa)) {
            return false;
        }
        if (rkmsSigningCertificate == null) {
            if (other.rkmsSigningCertificate != null) {
                return false;
            }
        }
        else if (!rkmsSigningCertificate.equals(other.rkmsSigningCertificate)) {
            return false;
        }
        if (rkmsEncryptionCertificate == null) {
            if (other.rkmsEncryptionCertificate != null) {
                return false;
            }
        }
        else if (!rkmsEncryptionCertificate.equals(other.rkmsEncryptionCertificate)) {
            return false;
        }
        if (customerCertificate == null) {
            if (other.customerCertificate != null) {
                return false;
            }
        }
        else if (!customerCertificate.equals(other.customerCertificate)) {
            return false;
        }
        return true;
    }

    /**
     * Fluent builder: each with method parses its string at once and returns this, so calls chain
     * in any order; a field never set stays null.
     */
    public static class KeyConfigBuilder {
        /**
         * Scratch instance that every with call writes into and that build reads; it is kept
         * across build calls, so each build reflects all values set so far.
         */
        private KeyConfig config = new KeyConfig();

        /**
         * Parsing is done by ReaderVersionInfo.parse at this call, not deferred to build.
         */
        public KeyConfigBuilder withFlrc(String flrc) {
            config.setFlrc(ReaderVersionInfo.parse(flrc));
            return this;
        }

        public KeyConfigBuilder withFsrc(String fsrc) {
            config.setFsrc(ReaderVersionInfo.parse(fsrc));
            return this;
        }

        public KeyConfigBuilder withAlrc(String alrc) {
            config.setAlrc(ReaderVersionInfo.parse(alrc));
            return this;
        }

        public KeyConfigBuilder withAsrc(String asrc) {
            config.setAsrc(ReaderVersionInfo.parse(asrc));
            return this;
        }

        public KeyConfigBuilder withBrc(String brc) {
            config.setBrc(ReaderVersionInfo.parse(brc));
            return this;
        }

        public KeyConfigBuilder withErc(String erc) {
            config.setErc(ReaderVersionInfo.parse(erc));
            return this;
        }

        public KeyConfigBuilder withTarc(String tarc) {
            config.setTarc(ReaderVersionInfo.parse(tarc));
            return this;
        }

        /**
         * CertificateInfo.parse splits on ';' and throws NullPointerException on a null argument,
         * since it calls length() first.
         */
        public KeyConfigBuilder withImsRootCa(String imsRootCa) {
            config.setImsRootCa(CertificateInfo.parse(imsRootCa));
            return this;
        }

        public KeyConfigBuilder withRkmsSigningCertificate(String rkmsSigningCertificate) {
            config.setRkmsSigningCertificate(CertificateInfo.parse(rkmsSigningCertificate));
            return this;
        }

        public KeyConfigBuilder withRkmsEncryptionCertificate(String rkmsEncryptionCertificate) {
            config.setRkmsEncryptionCertificate(CertificateInfo.parse(rkmsEncryptionCertificate));
            return this;
        }

        public KeyConfigBuilder withCustomerCertificate(String customerCertificate) {
            config.setCustomerCertificate(CertificateInfo.parse(customerCertificate));
            return this;
        }

        /**
         * Returns a new KeyConfig each time; the builder can still be used afterwards.
         */
        public KeyConfig build() {
            return new KeyConfig(this);
        }
    }
}
