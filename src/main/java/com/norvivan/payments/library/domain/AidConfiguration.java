/*
 * Describes one EMV application entry for the terminal: its identifier, label and version, whether
 * partial matching applies, and its floor, contactless and CVM limits. It is a mutable bean, and
 * nothing here checks the values or how they relate to each other.
 */
package com.norvivan.payments.library.domain;

/**
 * One EMV application the terminal accepts, with the limits and version it applies to it.
 */
public class AidConfiguration {

    private String aid;
    private String applicationLabel;
    private String applicationVersion;
    /**
     * In EMV application selection, partial selection lets this AID match a card AID that only
     * begins with it.
     */
    private boolean partialSelection;
    /**
     * floorLimit is a primitive long, so it reads as 0 when never set. The two limits below are
     * Long and stay null when not given, so callers must tell a null limit apart from zero.
     */
    private long floorLimit;
    private boolean contactless;
    /**
     * Nothing here fixes the unit of these limits or checks them against floorLimit.
     */
    private Long contactlessTransactionLimit;
    private Long cvmRequiredLimit;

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

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public boolean isPartialSelection() {
        return partialSelection;
    }

    public void setPartialSelection(boolean partialSelection) {
        this.partialSelection = partialSelection;
    }

    public long getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(long floorLimit) {
        this.floorLimit = floorLimit;
    }

    public boolean isContactless() {
        return contactless;
    }

    public void setContactless(boolean contactless) {
        this.contactless = contactless;
    }

    public Long getContactlessTransactionLimit() {
        return contactlessTransactionLimit;
    }

    public void setContactlessTransactionLimit(Long contactlessTransactionLimit) {
        this.contactlessTransactionLimit = contactlessTransactionLimit;
    }

    public Long getCvmRequiredLimit() {
        return cvmRequiredLimit;
    }

    public void setCvmRequiredLimit(Long cvmRequiredLimit) {
        this.cvmRequiredLimit = cvmRequiredLimit;
    }

    @Override
    public String toString() {
        // Lists every field, printing a null limit as null and an unset floorLimit as 0.
        return "AidConfiguration{aid=" + aid + ", applicationLabel=" + applicationLabel + ", applicationVersion=" + applicationVersion + ", partialSelection=" + partialSelection + ", floorLimit=" + floorLimit + ", contactless=" + contactless + ", contactlessTransactionLimit=" + contactlessTransactionLimit + ", cvmRequiredLimit=" + cvmRequiredLimit + "}";
    }
}
