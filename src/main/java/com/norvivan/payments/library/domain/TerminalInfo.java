/*
 * Mutable bean, and every field is nullable, including batteryLevel, which is an Integer.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.TerminalModel;

/**
 * What the connected terminal reports about itself.
 */
public class TerminalInfo {

    private TerminalModel terminalType;
    private String serialNumber;
    private String appName;
    private String appVersion;
    private String firmwareVersion;
    /**
     * null here stands apart from a reported 0, and the scale of the level is not fixed here.
     */
    private Integer batteryLevel;

    public TerminalModel getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalModel terminalType) {
        this.terminalType = terminalType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public String toString() {
        // Prints every field, the serial number included.
        return "TerminalInfo{terminalType=" + terminalType + ", serialNumber=" + serialNumber + ", appName=" + appName + ", appVersion=" + appVersion + ", firmwareVersion=" + firmwareVersion + ", batteryLevel=" + batteryLevel + "}";
    }
}
