/*
 * Checks the parsers beneath the reader's card results: Track1Data, Track2Data and
 * Track2EquivalentData on hex or raw text, and ResponseParser, which splits a reply's trailing
 * two-byte status word from its payload and maps it to a ResultStatus.
 */
package com.pos.device.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gardatia.data.ErrorCode;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.util.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Track and reply parsing that the reader's card results rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackDataTest {

    @Test
    public void track1ZeroPaddingReadsAsSpaces() {
        // "00" bytes stand for spaces, so a padded name still matches
        String hex = ByteUtils.encode("%B5413330089010434^DOE/JANE^2212") + "0000" + ByteUtils.encode("1010000?");
        Track1Data track = Track1Data.parse(hex);
        assertEquals("B", track.getFormatCode());
        assertEquals("5413330089010434", track.getAccountNumber());
        assertEquals("DOE/JANE", track.getCardholderName());
        assertEquals("2212", track.getExpiration());
        assertEquals("541333******0434", track.getMaskedAccountNumber());
    }

    @Test
    public void track2WithoutSentinelsGivesEmptyFields() {
        // Without the track sentinels the parse yields empty strings rather than null; only empty
        // input gives null.
        Track2Data track = Track2Data.parse(ByteUtils.encode("5413330089010434=2212"));
        assertEquals("", track.getAccountNumber());
        assertEquals("", track.getLastFour());
        assertEquals("", track.getMaskedAccountNumber());
        assertNull(Track2Data.parse(""));
    }

    @Test
    public void track2EquivalentDataSplitsAtTheSeparator() {
        // Here 'D' separates the account from the expiration; with '=' instead, the account comes
        // back empty.
        Track2EquivalentData track = Track2EquivalentData.parse("5413330089010434D22121010000000000000F");
        assertEquals("5413330089010434", track.getAccountNumber());
        assertEquals("2212", track.getExpiration());
        assertEquals("0434", track.getLastFour());
        assertEquals("", Track2EquivalentData.parse("5413330089010434=2212").getAccountNumber());
    }

    @Test
    public void statusWordDecidesTheResult() throws Exception {
        // The last two bytes are the status word. 90 00 gives Success, and the preceding bytes 01
        // 02 become the payload text "0102". 63 F2 gives Suspended. 6D 00 gives Error, an
        // ErrorCode built from its hex, and no payload.
        ResponseParser ok = new ResponseParser(new byte[] {0x01, 0x02, (byte) 0x90, 0x00});
        assertEquals(ResultStatus.Success, ok.getResult());
        assertEquals("0102", ok.getPayloadText());
        assertEquals(ResultStatus.Suspended, new ResponseParser(new byte[] {0x63, (byte) 0xF2}).getResult());
        ResponseParser failed = new ResponseParser(new byte[] {0x6D, 0x00});
        assertEquals(ResultStatus.Error, failed.getResult());
        assertEquals(ErrorCode.fromHexString("6D00"), failed.getErrorCode());
        assertNull(failed.getPayload());
    }

    @Test(expected = InvalidResponseException.class)
    public void replyShorterThanAStatusWordIsRejected() throws Exception {
        // A single byte cannot hold a status word, so the constructor throws.
        new ResponseParser(new byte[] {0x61});
    }
}
