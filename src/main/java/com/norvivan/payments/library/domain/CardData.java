/*
 * Carries one card's data from where it was read or keyed to whatever builds the gateway request:
 * raw and masked PAN, name, expiry, tracks, ksn, verification data, EMV tags, and the pieces for
 * address verification. Every field is set on its own. Nothing keeps pan and maskedPan in step,
 * nor postalCode and cardholderAddress.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.AddressVerificationType;
import com.norvivan.payments.library.enums.EntryMode;

/**
 * The card as read by the terminal or keyed in: PAN, expiry and CVV2, the entry mode it came
 * from, what address verification to ask for, and, for chip reads, the EMV tags the card produced.
 */
public class CardData {

    private String pan;
    /**
     * maskedPan is never derived from pan here, so whoever sets pan must also set maskedPan, or
     * logs and responses show null.
     */
    private String maskedPan;
    private String cardholderName;
    private String expirationDate;
    private String cvv2;
    private String track1;
    private String track2;
    private String ksn;
    private EntryMode cardDataSource;
    /**
     * This postalCode is separate from the postalCode inside cardholderAddress, and the two are
     * not linked, so each must be set where it is used.
     */
    private String postalCode;
    private AddressVerificationType avsType;
    private Address cardholderAddress;
    /**
     * cvmResult and emvData are plain strings, and nothing here parses them or checks their
     * format.
     */
    private String cvmResult;
    private String emvData;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public EntryMode getCardDataSource() {
        return cardDataSource;
    }

    public void setCardDataSource(EntryMode cardDataSource) {
        this.cardDataSource = cardDataSource;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public AddressVerificationType getAvsType() {
        return avsType;
    }

    public void setAvsType(AddressVerificationType avsType) {
        this.avsType = avsType;
    }

    public Address getCardholderAddress() {
        return cardholderAddress;
    }

    public void setCardholderAddress(Address cardholderAddress) {
        this.cardholderAddress = cardholderAddress;
    }

    public String getCvmResult() {
        return cvmResult;
    }

    public void setCvmResult(String cvmResult) {
        this.cvmResult = cvmResult;
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    /**
     * The PAN is never printed; only the masked form appears in logs.
     */
    @Override
    public String toString() {
        // The cardholder name, expiry, CVV2, tracks, ksn, address and EMV data are left out as
        // well. Any new sensitive field must stay out of this string.
        return "CardData{maskedPan=" + maskedPan + ", cardDataSource=" + cardDataSource + ", avsType=" + avsType + "}";
    }

}
