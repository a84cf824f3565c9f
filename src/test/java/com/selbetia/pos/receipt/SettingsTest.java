package com.selbetia.pos.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.services.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/** The app's settings as the data sync and sign-in keep them (PrefHelper) and the screens read them back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void clearSettings() {
        PrefHelper.clear();
    }

    @Test
    public void settingsKeptAreReadBack() {
        PrefHelper.setInt("account_type", AccountType.Retail.key);
        PrefHelper.setString("timezone_id", "Europe/Berlin");
        PrefHelper.setString("location_name", "Main Street Deli");
        PrefHelper.setStringSet("receipt_types", new HashSet<>(Arrays.asList("Print", "Email")));
        PrefHelper.setBigDecimal("signature_threshold", new BigDecimal("25.00"));
        AppSettings.setRegisterId(100);
        AppSettings.setRegisterName("Register 1");
        AppSettings.setRegisterOrderNumberSeries(4);
        AuthSettings.setAuthToken("token-1");
        AuthSettings.setFullSyncComplete(true);

        assertEquals(AccountType.Retail, AppSettings.getAccountType());
        assertEquals("Europe/Berlin", AppSettings.getTimeZone().getID());
        assertEquals("Main Street Deli", AppSettings.getLocationName());
        assertEquals(new HashSet<>(Arrays.asList(ReceiptType.Print, ReceiptType.Email)), new HashSet<>(AppSettings.getReceiptTypes()));
        assertTrue(AppSettings.isAboveSignatureThreshold(new BigDecimal("25.01")));
        assertEquals(100, AppSettings.getRegisterId());
        assertEquals("Register 1", AppSettings.getRegisterName());
        assertEquals(4, AppSettings.getRegisterOrderNumberSeries());
        assertEquals("token-1", AuthSettings.getAuthToken());
        assertTrue(AuthSettings.isFullSyncComplete());
    }

    @Test
    public void unsetOrRejectedSettingsGiveTheirDefaults() {
        // The data sync stores an empty zone when the location has none: the device's zone is used.
        PrefHelper.setString("timezone_id", "");
        assertEquals(TimeZone.getDefault().getID(), AppSettings.getTimeZone().getID());
        // A series of 0 is not kept; an earlier one is dropped.
        AppSettings.setRegisterOrderNumberSeries(4);
        AppSettings.setRegisterOrderNumberSeries(0);
        assertEquals(-1, AppSettings.getRegisterOrderNumberSeries());
        // No threshold kept: every positive amount needs a signature; equal amounts of another scale do not.
        assertTrue(AppSettings.isAboveSignatureThreshold(new BigDecimal("0.01")));
        PrefHelper.setBigDecimal("signature_threshold", new BigDecimal("10"));
        assertFalse(AppSettings.isAboveSignatureThreshold(new BigDecimal("10.00")));
        assertTrue(AuthSettings.isConfigMissing());
        assertEquals(1, AuthSettings.getNumberOfReceipts());
    }

    @Test
    public void encryptedValuesAreNotKeptInPlainTextAndReadBackDecrypted() {
        AndroidKeyStoreStandIn.install();
        PrefHelper.setStringMaybeEncrypted("rabbit_uri", "amqp://user:secret@localhost", true);
        String kept = PrefHelper.getString("rabbit_uri", null);
        assertNotEquals("amqp://user:secret@localhost", kept);
        assertFalse(kept.contains("secret"));
        assertEquals("amqp://user:secret@localhost", PrefHelper.getStringMaybeDecrypted("rabbit_uri", null, true));
        // A value that was never encrypted does not decrypt: the default is given.
        PrefHelper.setString("plain", "not ciphertext");
        assertEquals("fallback", PrefHelper.getStringMaybeDecrypted("plain", "fallback", true));
    }

    @Test
    public void numbersAndMapsKeepTheirExactValues() {
        PrefHelper.setBigDecimal("amount", new BigDecimal("12.50"));
        assertEquals(new BigDecimal("12.50"), PrefHelper.getBigDecimal("amount", null));
        PrefHelper.setBigDecimal("amount", null);
        assertNull(PrefHelper.getBigDecimal("amount", null));
        PrefHelper.setMap("names", Collections.singletonMap(7, "clerk"));
        Map<Integer, String> names = PrefHelper.getMap("names", null, new TypeToken<Map<Integer, String>>() { }.getType());
        assertEquals("clerk", names.get(7));
    }

    @Test
    public void authTokenExpiresOnlyByAReadableExpiryInThePast() {
        assertFalse(AuthSettings.isAuthTokenExpired());
        // The server's expiry is kept as a JSON string, quotes and all.
        AuthSettings.setAuthTokenExpiration("\"2001-01-01T00:00:00Z\"");
        assertTrue(AuthSettings.isAuthTokenExpired());
        AuthSettings.setAuthTokenExpiration("2999-01-01T00:00:00+02:00");
        assertFalse(AuthSettings.isAuthTokenExpired());
        AuthSettings.setAuthTokenExpiration("tomorrow");
        assertFalse(AuthSettings.isAuthTokenExpired());
    }

    @Test
    public void aTokenIsInvalidOnlyWhileItIsTheOneMarkedInvalid() {
        AuthSettings.setAuthToken("token-1");
        assertFalse(AuthSettings.isAuthTokenInvalid());
        AuthSettings.setInvalidAuthToken("token-1");
        assertTrue(AuthSettings.isAuthTokenInvalid());
        // Signing in again gives a new token, which is valid without clearing the mark.
        AuthSettings.setAuthToken("token-2");
        assertFalse(AuthSettings.isAuthTokenInvalid());
        AuthSettings.clearAuthToken();
        assertNull(AuthSettings.getAuthToken());
        assertFalse(AuthSettings.isAuthTokenInvalid());
    }
}
