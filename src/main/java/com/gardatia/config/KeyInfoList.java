/*
 * Parses a text blob of bracketed key records into two lists, one for entries that carry a KSN and
 * one for triple-DES entries, and renders them as JSON. The constructor does all the work. It
 * splits the text into [...] groups and routes each group by whether it mentions a KSN. The
 * matching parse method then pulls the tagged fields out with lookaround regexes into an inner
 * entry object, and entries with no recognised field are dropped. toString, equals and hashCode
 * read only the two lists, which are filled during construction and not changed afterwards.
 */
package com.gardatia.config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zalratec.core.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyInfoList {
    private static final String TAG = KeyInfoList.class.getSimpleName();
    /**
     * The match is lazy, so "[a][b]" yields the two groups "a" and "b" rather than one group
     * spanning both. Text outside brackets is ignored.
     */
    private static final Pattern bracketPattern = Pattern.compile("\\[(.*?)\\]");
    /**
     * Each field pattern uses a lookbehind on the tag and a lookahead on ';'. The match therefore
     * excludes both, stops at the first following semicolon, and finds nothing when the field has
     * no trailing ';'.
     */
    private static final Pattern keyNamePattern = Pattern
            .compile("(?<=KYN:?).*?(?=;)");
    private static final Pattern ksnPattern = Pattern
            .compile("(?<=KSN:?).*?(?=;)");
    private static final Pattern encryptedValuePattern = Pattern
            .compile("(?<=CPD:?).*?(?=;)");
    private static final Pattern kcvPattern = Pattern
            .compile("(?<=KCV:?).*?(?=;)");

    private List<DukptKey> dukptKeys;
    private List<TripleDesKey> tripleDesKeys;

    public KeyInfoList(byte[] data) {
        // new String(byte[]) decodes with the platform default charset, so non-ASCII bytes depend
        // on the device setting.
        String keyInfoString = new String(data);
        // Match the data with regex pattern
        dukptKeys = new ArrayList<>();
        tripleDesKeys = new ArrayList<>();
        // Each group is parsed on its own, so both lists keep the order in which records appear in
        // the input. Input without brackets leaves both lists empty.
        Matcher matcher = bracketPattern.matcher(keyInfoString);
        while (matcher.find()) {
            String encodedKeyInfo = matcher.group(1);
            if (isDukptKey(encodedKeyInfo)) {
                parseDukptKey(encodedKeyInfo);
            } else {
                parseTripleDesKey(encodedKeyInfo);
            }
        }
    }

    private boolean isDukptKey(String encodedKeyInfo) {
        // This is a case-insensitive substring test on the whole record. Any record containing the
        // letters ksn anywhere, in any case, is parsed as DUKPT; all others are parsed as
        // triple-DES.
        return encodedKeyInfo.toLowerCase().contains("ksn");
    }

    private void parseDukptKey(String dukptKey) {
        DukptKey key = new DukptKey();
        // Matching runs on an upper-cased copy, so stored values come out in upper case; for
        // example, "kynabc;" gives the key name "ABC". Only the first occurrence of each tag is
        // used.
        Matcher matcher = keyNamePattern.matcher(dukptKey.toUpperCase());
        if (matcher.find()) {
            key.setKeyName(matcher.group());
        }

        matcher = ksnPattern.matcher(dukptKey.toUpperCase());
        if (matcher.find()) {
            key.setKsn(matcher.group());
        }

        matcher = encryptedValuePattern.matcher(dukptKey.toUpperCase());
        if (matcher.find()) {
            key.setEncryptedValue(matcher.group());
        }

        // A record with none of the three tags adds nothing. A record with only some of them is
        // kept, with the missing fields left null.
        if (!key.isEmpty()) {
            dukptKeys.add(key);
        }
    }

    private void parseTripleDesKey(String encodedKeyInfo) {
        TripleDesKey key = new TripleDesKey();
        Matcher matcher = keyNamePattern.matcher(encodedKeyInfo.toUpperCase());
        if (matcher.find()) {
            key.setKeyName(matcher.group());
        }

        // Triple-DES records read only the name and KCV tags; any CPD value in them is ignored.
        matcher = kcvPattern.matcher(encodedKeyInfo.toUpperCase());
        if (matcher.find()) {
            key.setKcv(matcher.group());
        }

        if (!key.isEmpty()) {
            tripleDesKeys.add(key);
        }
    }

    /**
     * Returns string representation of this KeyInfoList in JSON format
     */
    @Override
    public String toString() {
        String tag = TAG;
        JSONObject json = new JSONObject();
        JSONArray dukptJson = new JSONArray();
        JSONArray tripleDesJson = new JSONArray();
        try {
            // Empty lists are left out entirely. A list with no keys serialises as "{}", and a
            // single DUKPT key gives {"dukpt_keys":[{...}]} with no 3des_keys entry.
            if (dukptKeys.size() > 0) {
                for (DukptKey dukptKey : dukptKeys) {
                    dukptJson.put(dukptKey.toJson());
                }
                json.put("dukpt_keys", dukptJson);
            }
            if (tripleDesKeys.size() > 0) {
                for (TripleDesKey tripleDesKey : tripleDesKeys) {
                    tripleDesJson.put(tripleDesKey.toJson());
                }
                json.put("3des_keys", tripleDesJson);
            }
        } catch (JSONException e) {
            Logger2.logException(tag, e);
        }
        Logger2.log(tag, json.toString());
        return json.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof KeyInfoList))
            return false;
        KeyInfoList other = (KeyInfoList) obj;
        // List equality is element by element and order-sensitive, using the entry classes'
        // equals. The same keys parsed from records in a different order are therefore not equal.
        if (dukptKeys != null ? !dukptKeys.equals(other.dukptKeys)
                : other.dukptKeys != null)
            return false;
        if (tripleDesKeys != null ? !tripleDesKeys.equals(other.tripleDesKeys)
                : other.tripleDesKeys != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two list hashes over the same fields equals compares, so equal objects hash
        // alike.
        int result = dukptKeys != null ? dukptKeys.hashCode() : 0;
        result = 31 * result + (tripleDesKeys != null ? tripleDesKeys.hashCode() : 0);
        return result;
    }

    /**
     * Shared base holding the key name. It is a non-static inner class, so every entry keeps a
     * reference to the KeyInfoList that created it.
     */
    class KeyEntry {
        String keyName;

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The exact class check means a DukptKey never equals a TripleDesKey with the same
            // name.
            if (getClass() != obj.getClass()) {
                return false;
            } else {
                KeyEntry other = (KeyEntry) obj;
                return keyName != null ? keyName.equals(other.keyName) : other.keyName == null;
            }
        }

        @Override
        public int hashCode() {
            return keyName != null ? keyName.hashCode() : 0;
        }
    }

    public class DukptKey extends KeyEntry {
        String ksn;
        String encryptedValue;

        public DukptKey() {
            super();
        }

        public void setKsn(String ksn) {
            this.ksn = ksn;
        }

        public void setEncryptedValue(String encryptedValue) {
            this.encryptedValue = encryptedValue;
        }

        /**
         * True only when all three tags were missing from the record; parseDukptKey uses this to
         * drop such entries.
         */
        public boolean isEmpty() {
            return keyName == null && ksn == null && encryptedValue == null;
        }

        /**
         * Null fields are left out of the object rather than written as JSON null.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (keyName != null) {
                    json.put("key_name", keyName);
                }

                if (ksn != null) {
                    json.put("ksn", ksn);
                }

                if (encryptedValue != null) {
                    json.put("encrypted_value", encryptedValue);
                }
            } catch (JSONException e) {
                Logger2.logException(TAG, e);
            }
            return json;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            DukptKey other = (DukptKey) obj;
            // The base check repeats the class test and compares key names. KSN and encrypted
            // value are then compared, with null equal only to null.
            if (!super.equals(other)) {
                return false;
            }
            if (ksn != null ? !ksn.equals(other.ksn) : other.ksn != null) {
                return false;
            }
            if (encryptedValue != null ? !encryptedValue.equals(other.encryptedValue)
                    : other.encryptedValue != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Extends the base hash with the same two fields equals compares, keeping the two
            // methods consistent.
            int result = super.hashCode();
            result = 31 * result + (ksn != null ? ksn.hashCode() : 0);
            result = 31 * result + (encryptedValue != null ? encryptedValue.hashCode() : 0);
            return result;
        }

    }

    public class TripleDesKey extends KeyEntry {
        String kcv;

        public TripleDesKey() {
            super();
        }

        public void setKcv(String kcv) {
            this.kcv = kcv;
        }

        public boolean isEmpty() {
            // True when neither the name tag nor the KCV tag was found; parseTripleDesKey then
            // drops the entry.
            return kcv == null && keyName == null;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (keyName != null) {
                    json.put("key_name", keyName);
                }

                if (kcv != null) {
                    json.put("kcv", kcv);
                }

            } catch (JSONException e) {
                Logger2.logException(TAG, e);
            }
            return json;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass()) {
                return false;
            } else {
                TripleDesKey other = (TripleDesKey) obj;
                return super.equals(other)
                        && (kcv != null ? kcv.equals(other.kcv) : other.kcv == null);
            }
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (kcv == null ? 0 : kcv.hashCode());
            return result;
        }
    }

}
