/*
 * Groups the three TAC strings for one AID. TerminalConfiguration.tacMap stores one instance per
 * AID.
 */
package com.norvivan.payments.library.domain;

/**
 * The terminal action codes (TAC) for one AID: denial, online and default, each ten hex digits.
 */
public class TerminalActionCodes {

    private String denial;
    private String online;
    /**
     * Named defaultCode because default is a Java keyword and cannot be a field name.
     */
    private String defaultCode;

    public String getDenial() {
        return denial;
    }

    public void setDenial(String denial) {
        this.denial = denial;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getDefaultCode() {
        return defaultCode;
    }

    public void setDefaultCode(String defaultCode) {
        this.defaultCode = defaultCode;
    }

    @Override
    public String toString() {
        return "TerminalActionCodes{denial=" + denial + ", online=" + online + ", defaultCode=" + defaultCode + "}";
    }
}
