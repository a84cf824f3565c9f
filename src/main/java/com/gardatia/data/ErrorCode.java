/*
 * Maps each error a card reader or this library can report to a numeric code, and converts between
 * constants, long codes and hex strings. The constructor takes int literals, so codes written as
 * 0xFFFFFF38 become negative ints and stay negative once widened to long. fromCode and
 * fromHexString both scan values() in declaration order and return the first match. If a code is
 * shared, the later constant is never returned by a lookup.
 */
package com.gardatia.data;

import com.zalratec.core.util.Logger2;

import java.math.BigInteger;

/**
 * Numeric return code containing all possible errors the card-reader might return.
 */
public enum ErrorCode {
    FailedToDecodeAudioWaveform(0x03),
    NotEnoughMemory(0x04),
    ReaderTimeout(0x05),
    ByteFormatError(0x06),
    FrameFormatError(0x07),
    UnknownError(0x08),
    AudioTrackWriteDataError(0x09),
    /**
     * These are hex, so 0x10 is 16 and 0x12 is 18, not decimal ten to twelve.
     */
    AudioRecordReadDataError(0x10),
    ExchangeStateError(0x11),
    InvalidCommandResponse(0x12),
    /**
     * 0x0D is 13. It is declared after 0x12, but lookups compare codes, so declaration order
     * matters only for shared codes.
     */
    CommandCancelFailedUponReceiptOfACancelWaitCommand(0x0D),
    NOT_SUPPORTED_BY_READER(0x9901),
    MISSING_MANDATORY_PARAMETERS(0x9902),
    ERROR_READING_KSN(0x9903),
    ERROR_READING_VERSION(0x9904),
    G4X_FAILED_TO_GET_KSN(0x9910),
    G4X_DECODE_SWIPE_FAIL(0x9911),
    G4X_DECODE_TAP_FAIL(0x9912),
    G4X_DECODE_CRC_ERROR(0x9913),
    G4X_DECODE_COMM_ERROR(0x9914),
    G4X_DECODE_CARD_NOT_SUPPORTED(0x9915),
    G4x_DECODE_UNKNOWN_ERROR(0x9916),
    ReaderInterrupted(0x9917),
    ReaderGeneralError(0x9918),

    ReaderNotInitialized(0x9921),
    CardReaderNotConnected(0x9919),

    InvalidTransmittedDataLength(0x8E02),
    InstructionNotSupportedByThisReader(0x8E04),
    InvalidParameters(0x8E05),
    CommandNotValidAtThisPoint(0x8E09),
    TimeoutExpired(0x8E0A),
    CommandCancelledUponReceiptOfACancelWaitCommand(0x8E0B),
    CardReaderGeneralError(0x8E81),
    CardInterfaceGeneralError(0x8E86),
    BackgroundMagneticCardReadingIsInTheWrongStateForTheCommandThatWasIssued(0x8E0C),
    NoBackgroundMagneticCardDataAvailable(0x8E0D),
    MandatoryEMVTLVDataMissing(0xC100),
    StorageFull(0xC101),
    NonEMVCardOrCardError(0xC102),
    NoMutuallySupportedAIDs(0xC103),
    AIDNotInListOfMutuallySupportedAIDs(0xC104),
    DOLNotConfigured(0xC105),
    RSAKeyNotFound(0xC106),
    NoRSAKeysAvailable(0xC107),
    DuplicateRSAKey(0xC108),
    DuplicateAID(0xC109),
    ApplicationBlocked(0xC10A),
    CardBlocked(0xC10B),
    ExceededAllowedCardInsertions(0xC10C),
    NonCertifiedEMVKernelConfiguration(0xC10D),
    RevertedContactlessTransactionHasFailedButMayBeAttemptedOverAContactInterface(0xC184),
    ICCHasBeenInsertedButInsertionWasDisabled(0xC185),
    ContactlessNotPermitted(0xC186),
    ContactlessApplicationError(0xC187),
    ExternalDeviceShouldUpdateTheDisplayAndRestartContactlessProcessing(0xC188),
    ErrorsExistInTheRiskParameterRecordsSubmittedUsingTagDF6B(0xC189),
    RevertedContactlessTransactionHasFailedAndMayBeAttemptedUsingContactICCOnlyButPINPadICCProcessingIsNotEnabled(0xC18A),
    BatteryTooLowError(0xC1A0),
    CardExpired(0x8E90),
    CardNotYetValid(0X8E91),
    InvalidTrackData(0X8E92),
    CommandNotValidAtThisPointE2E(0X8E93),

    FleetCardPINVerificationFailed(0x8F01),
    FleetCardEncryptionKeyNotAvailable(0x8F02),
    TDESDUKPTKeyNotFound(0x8F03),
    TDESDUKPTPINEncryptionORMACCalculationFailed(0x8F04),
    TDESDUKPTKeyInjectionFailed(0x8F05),
    TDESDUKPTPINChangeFailedToCompleteSuccessfully(0x8F06),
    SecureAreaAlreadyExists(0x8F07),
    MasterOrSessionKeyNotFound(0x8F0A),
    MasterOrSessionPINEncryptionFailed(0x8F0B),
    MasterOrSessionKCVDoesnotMatch(0x08F0C),
    SHA1ChecksumDoesnotMatch(0X08F0D),
    SHA1CalculationFailed(0X08F0E),
    PANDecryptionFailed(0x08F10),
    TRACK_READ_ERROR(0x9920),

    PIN_PAD_FAILURE(0X00008E00),
    PIN_ENTRY_ABORTED(0X0000FFFF),
    NO_SSAHANDLE(0X0000C181),
    TIMEOUT_SSAHANDLE(0X0000C180),
    PIN_VERIFICATION_FAILED(0x000063CF),
    PIN_TRY_LIMIT_EXCEEDED1(0x00006983),
    PIN_TRY_LIMIT_EXCEEDED2(0x00006984),
    /**
     * This shares 0x8E0B with CommandCancelledUponReceiptOfACancelWaitCommand, which is declared
     * earlier, so fromCode(0x8E0B) and fromHexString("8E0B") return that constant instead.
     */
    PIN_ENTRY_CANCELLED(0X8E0B),
    StopContactlessInterface(0X00006986),
    P2PEncryptionError(0X8EA2),

    /* File Payload Download Error. */
    DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE(-1),
    /**
     * Download errors use the small negative codes -1 to -15, plus -100.
     */
    DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS(-2),
    DOWNLOAD_ERROR_HANDSHAKE_FAILED(-3),
    DOWNLOAD_ERROR_FILEPATH_WRONG(-4),
    DOWNLOAD_ERROR_FILE_OPERATE_FAILED(-5),
    DOWNLOAD_ERROR_DEVICE_NOT_OPEN(-6),
    DOWNLOAD_ERROR_IS_DOWNLOADING_STATE(-7),
    DOWNLOAD_ERROR_NO_RESPOND_ACK(-8),
    DOWNLOAD_ERROR_WRONG_FRAM(-9),
    DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE(-10),
    DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED(-11),
    DOWNLOAD_ERROR_HANDSHAKE_TIMEOUT(-12),
    DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR(-13),
    DOWNLOAD_ERROR_SUSPEND_OK(-14),
    DOWNLOAD_ERROR_SUSPEND_FAILED(-15),
    DOWNLOAD_ERROR_UNKNOWN_ERROR(-100),

    /* RKI Errors.*/
    RkiModeNotEnabled(0xFFFFFF38),
    /**
     * As int literals these are negative: 0xFFFFFF38 is -200, this one is -201, and so on down to
     * 0xFFFFFF30 at -208. getCode returns those negatives.
     */
    TriggerRkiFailed(0xFFFFFF37),
    CertificateFilesVersionInfoNotAvailable(0XFFFFFF36),
    PIN_BY_PASS(0XFFFFFF35),
    /* VAS Errors. */
    VasBadValue(0XFFFFFF34),
    VasBadLength(0XFFFFFF33),
    VasParameterNotSet(0XFFFFFF32),
    VasMaxMerchantLimitReached(0XFFFFFF31),

    CardReaderBusy(0XFFFFFF30)
    ;

    /**
     * Holds the constructor's int widened to long with its sign kept. The range runs from -208 up
     * to 0xFFFF (65535).
     */
    private long code;

    ErrorCode(int code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /**
     * Compares code against every constant and returns the first match. An unmatched code is
     * logged and falls back to CardReaderGeneralError, whereas fromHexString falls back to
     * UnknownError.
     */
    public static ErrorCode fromCode(long code) {
        for (ErrorCode value : ErrorCode.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        Logger2.log(ErrorCode.class.getSimpleName(), "ErrorCode not found for value::" + code);
        return CardReaderGeneralError;
    }

    /**
     * Parses the string as unsigned hex, so "FFFFFF38" gives 4294967096 and does not match the
     * negative codes; their sixteen digits from toHexString do. Input that is not hex throws
     * NumberFormatException. Null or no match gives UnknownError.
     */
    public static ErrorCode fromHexString(String hex) {
        if (hex != null) {
            // longValue keeps only the low 64 bits, so digits beyond sixteen wrap silently instead
            // of failing.
            long code = new BigInteger(hex, 16).longValue();
            for (ErrorCode value : ErrorCode.values()) {
                if (value.getCode() == code) {
                    return value;
                }
            }
        }
        return ErrorCode.UnknownError;
    }

    /**
     * Codes above 0xFF get at least four uppercase hex digits, others get two. For example, 0x8E0B
     * gives "8E0B" and 0x0D gives "0D". A negative code gives sixteen digits because %X prints a
     * negative long in two's complement, so -1 gives "FFFFFFFFFFFFFFFF". fromHexString parses any
     * of these back to the same code.
     */
    public String toHexString() {
        if (this.code > 0xff) {
            return String.format("%04X", this.code);
        } else {
            return String.format("%02X", this.code);
        }
    }
}
