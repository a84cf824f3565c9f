package com.dalravik.swipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * The swiper's audio frames: what FskModulator writes is what the decoder reads back, and the
 * replies' payloads parse into card data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwiperFrameTest {

    /** Feeds the 8-bit stereo samples, then silence, and returns the packet that completed. */
    private static byte[] decode(FskDecoder decoder, byte[] stereo8bit) {
        for (int i = 0; i + 1 < stereo8bit.length; i += 2) {
            if (decoder.decodeBit((short) (stereo8bit[i] * 256))) {
                return decoder.takeData();
            }
        }
        for (int i = 0; i < 1000; i++) {
            if (decoder.decodeBit((short) 0)) {
                return decoder.takeData();
            }
        }
        return null;
    }

    @Test
    public void modulatedCommandFrameDecodesToItsCommand() {
        byte[] samples = FskModulator.buildFrame(0x42, 0.02);
        FskDecoder decoder = new FskDecoder(FskDecoder.SignalState.SILENCE, 1000, 44100,
                FskDecoder.DecodeMode.NORMAL, null, 100);
        byte[] frame = decode(decoder, samples);
        assertArrayEquals(new byte[] {0x42}, CardDataParser.decodeFrame(frame));
        assertEquals(PacketDecoder.DecoderState.IDLE, decoder.getMode());
    }

    @Test
    public void invertedSignalNeedsTheInvertingMode() {
        byte[] samples = FskModulator.buildFrame(0x42, 0.02);
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) -samples[i];
        }
        byte[] plain = decode(new FskDecoder(FskDecoder.SignalState.SILENCE, 1000, 44100,
                FskDecoder.DecodeMode.NORMAL, null, 100), samples);
        assertNull(plain == null ? null : CardDataParser.decodeFrame(plain));
        byte[] inverted = decode(new FskDecoder(FskDecoder.SignalState.SILENCE, 1000, 44100,
                FskDecoder.DecodeMode.MOTOROLA, null, 100), samples);
        assertArrayEquals(new byte[] {0x42}, CardDataParser.decodeFrame(inverted));
    }

    @Test
    public void frameWithBadCrcOrNoSyncIsRejected() {
        assertNull(CardDataParser.decodeFrame(new byte[] {0, 0, (byte) 0x8A, 1, 0x42, 0x00}));
        assertNull(CardDataParser.decodeFrame(new byte[] {0, 0x01, 0x42, 0x00}));
        assertNull(CardDataParser.decodeFrame(null));
    }

    @Test
    public void oneByteRepliesAreErrorCodes() {
        assertTrue(CardDataParser.isSwipeError(new byte[] {CardDataParser.ERROR_SWIPE}));
        assertEquals(SwiperApi.DecodeError.DECODE_TAP_FAIL, CardDataParser.getDecodeResult(new byte[] {CardDataParser.ERROR_TAP}));
        assertEquals(SwiperApi.DecodeError.DECODE_UNKNOWN_ERROR, CardDataParser.getDecodeResult(null));
        assertFalse(CardDataParser.isKsnFormat(new byte[] {CardDataParser.FORMAT_KSN_INFO}));
    }

    @Test
    public void ksnReplyCarriesFirmwareAndBattery() {
        byte[] reply = {CardDataParser.FORMAT_KSN_INFO, (byte) 0xFF, (byte) 0xFF, 0x01, 0x23, 0x45, 0x67, (byte) 0x89, 0x00, 0x00, 0x01,
                2, 5, 17, 0x0B, (byte) 0xB8};
        assertEquals("FFFF0123456789000001", CardDataParser.getKsn(reply));
        assertArrayEquals(new String[] {"2", "5", "17"}, CardDataParser.getFirmwareVersion(reply));
        assertEquals(3.0, CardDataParser.getBatteryVoltage(reply), 0.0);
        assertEquals(-1, CardDataParser.getBatteryVoltage(new byte[] {CardDataParser.FORMAT_CARD}), 0.0);
    }

    @Test
    public void cardReplyGivesMaskedFields() {
        String track1 = "%B4761********0010^TEST/CARD^2512?";
        String track2 = ";4761********0010=2512?";
        byte[] reply = new byte[1 + 10 + 1 + track1.length() + 1 + track2.length() + 2];
        int at = 0;
        reply[at++] = CardDataParser.FORMAT_CARD;
        at += 10;
        reply[at++] = (byte) track1.length();
        for (char c : track1.toCharArray()) {
            reply[at++] = (byte) c;
        }
        reply[at++] = (byte) track2.length();
        for (char c : track2.toCharArray()) {
            reply[at++] = (byte) c;
        }
        reply[at++] = (byte) 0xAB;
        reply[at] = (byte) 0xCD;
        HashMap<String, String> fields = new HashMap<>();
        CardDataParser.extractFields(reply, fields);
        assertEquals("4761********0010", fields.get("maskedPAN"));
        assertEquals("2512", fields.get("expiryDate"));
        assertEquals("TEST/CARD", fields.get("cardholderName"));
        assertEquals("ABCD", fields.get("encTracks"));
        // a track length running past the end stops the fields after the KSN
        reply[11] = (byte) 0xFF;
        HashMap<String, String> cut = new HashMap<>();
        CardDataParser.extractFields(reply, cut);
        assertFalse(cut.containsKey("maskedTrack1"));
        assertEquals("00000000000000000000", cut.get("ksn"));
    }

    @Test
    public void settingsFallBackToDefaultsWithoutTheBundledFile() {
        SettingsLoader settings = new SettingsLoader();
        try {
            settings.start();
        } catch (IllegalArgumentException expected) {
            // the bundled settings file is not part of this build
        }
        assertEquals(0, settings.getVolumeLevel());
        assertEquals(FskDecoder.DecodeMode.NORMAL, settings.getSwiperMode());
        assertFalse(settings.isSwipeEnabled());
    }
}
