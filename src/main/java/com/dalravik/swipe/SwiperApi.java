/*
 * Holds the fixed API version string, returned unchanged by getApiVersion, and the DecodeError
 * outcomes that CardDataParser.getDecodeResult maps error payloads to; keeps no state.
 */
package com.dalravik.swipe;

/**
 * Version and result codes of the audio-jack swiper API.
 */
final class SwiperApi {
    /**
     * Settings files name the lowest API version they work with; SettingsLoader compares it with
     * this one, as major.minor.patch.
     */
    private static final String API_VERSION = "3.1.0";

    private SwiperApi() {
    }

    static String getApiVersion() {
        return API_VERSION;
    }

    /**
     * The outcome of decoding one reply from the swiper.
     */
    enum DecodeError {
        DECODE_SUCCESS,
        DECODE_SWIPE_FAIL,
        DECODE_TAP_FAIL,
        DECODE_CARD_NOT_SUPPORTED,
        DECODE_COMM_ERROR,
        DECODE_UNKNOWN_ERROR
    }
}
