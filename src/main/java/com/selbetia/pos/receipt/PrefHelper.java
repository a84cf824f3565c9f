/*
 * Wraps the app's default SharedPreferences in typed static getters and setters keyed by string.
 * Each setter opens its own editor and calls apply, so the in-memory value changes at once and the
 * disk write happens in the background; separate calls are never grouped into one write. Strings
 * can be stored encrypted through CryptoUtils, BigDecimals as their text, and Integer-keyed maps
 * as Gson JSON. Each getter reverses its setter's format.
 */
package com.selbetia.pos.receipt;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

public class PrefHelper {

    public static final Object lock = new Object();

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setString(String key, String value) {
        setStringMaybeEncrypted(key, value, false);
    }

    public static void setStringMaybeEncrypted(String key, String value, boolean encrypt) {

        SharedPreferences.Editor editor = getPrefs().edit();

        // A null value removes the key, so a later getString returns the caller's default rather
        // than a stored null.
        if (value != null) {
            if (encrypt) {
                try {
                    editor.putString(key, CryptoUtils.encryptString(value));
                }
                catch (Exception ex) {
                    PosLogger.logException(ex);
                    AuditLogger.logDebug("PrefHelper", AuditEvent.Generic, "Unable to save encrypted pref: " + ex.toString());
                }
            }
            else {
                editor.putString(key, value);
            }
        }
        else {
            editor.remove(key);
        }

        editor.apply();
    }

    public static void setStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setBigDecimal(String key, BigDecimal value) {
        if (value == null) {
            remove(key);
        }
        else {
            SharedPreferences.Editor editor = getPrefs().edit();
            // The value is stored as toString text and read back with new BigDecimal, which keeps
            // the scale: 1.50 comes back as 1.50, not 1.5.
            editor.putString(key, value.toString());
            editor.apply();
        }
    }

    public static <T> void setMap(String key, Map<Integer, T> map) {
        if (map == null) {
            remove(key);
        }
        else {
            // Gson writes the Integer keys as JSON object names, for example {"3":...}. getMap
            // turns them back into Integers only when it is given the full Map<Integer, T> Type.
            String serialized = GsonHelper.createGsonWithExclusion(false).toJson(map);
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, serialized);
            editor.apply();
        }
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clear() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    public static Boolean getBoolean2(String key, boolean defaultValue) {
        // The result is boxed from a primitive read, so it is never null.
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getStringMaybeDecrypted(key, defaultValue, false);
    }

    public static String getStringMaybeDecrypted(String key, String defaultValue, boolean decrypt) {

        String finalValue = null;

        if (decrypt) {
            // A missing key with a null default returns null without decryption. A value that
            // fails to decrypt is logged and replaced by the default.
            String value = getPrefs().getString(key, defaultValue);
            if (value != null) {
                try {
                    finalValue = CryptoUtils.decryptString(value);
                }
                catch (Exception ex) {
                    PosLogger.logException(ex);
                    AuditLogger.logDebug("PrefHelper", AuditEvent.Generic, "Unable to decrypt saved pref: " + ex.toString());
                    finalValue = defaultValue;
                }
            }
        }
        else {
            finalValue = getPrefs().getString(key, defaultValue);
        }

        return finalValue;
    }

    public static Set<String> getStringSet2(String key, Set<String> defaultValue) {
        return getPrefs().getStringSet(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static Long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
        String value = getPrefs().getString(key, null);
        // An empty stored string counts as missing. Text that is not a number makes new BigDecimal
        // throw NumberFormatException out to the caller.
        return (!TextUtils.isEmpty(value)) ? new BigDecimal(value) : defaultValue;
    }

    public static <T> Map<Integer, T> getMap(String key, Map<Integer, T> defaultValue, Type type) {
        Map<Integer, T> finalValue;
        String value = getPrefs().getString(key, null);

        if (value != null) {
            // Malformed JSON makes Gson throw JsonSyntaxException to the caller; only an absent
            // key falls back to the default.
            finalValue = GsonHelper.createGson().fromJson(value, type);
        }
        else {
            finalValue = defaultValue;
        }

        return finalValue;
    }
}
