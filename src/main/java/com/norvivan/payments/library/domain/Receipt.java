/*
 * Collects the values printed on a card receipt: application identifier and label, cryptogram,
 * terminal verification result, issuer application data, auth code and entry mode. Each is stored
 * as given with no formatting, so whoever fills a field decides the exact text shown.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.EntryMode;

/**
 * The card and EMV lines a card receipt must show.
 */
public class Receipt {

    private String aid;
    private String applicationLabel;
    /**
     * cryptogram, terminalVerificationResult and issuerApplicationData hold EMV values as plain
     * strings. Nothing here requires them to be set, so a receipt without EMV data leaves them
     * null.
     */
    private String cryptogram;
    private String terminalVerificationResult;
    private String issuerApplicationData;
    private String authorizationCode;
    private EntryMode posEntryMode;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public EntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(EntryMode posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    @Override
    public String toString() {
        // Prints every field, and none of them is a PAN or track.
        return "Receipt{aid=" + aid + ", applicationLabel=" + applicationLabel + ", cryptogram=" + cryptogram + ", terminalVerificationResult=" + terminalVerificationResult + ", issuerApplicationData=" + issuerApplicationData + ", authorizationCode=" + authorizationCode + ", posEntryMode=" + posEntryMode + "}";
    }
}
