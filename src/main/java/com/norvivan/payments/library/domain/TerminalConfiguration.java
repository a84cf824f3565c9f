/*
 * Holds what is needed to reach and set up the terminal: model, connection type, host and port,
 * the capability enums, three optional delays, the contact and contactless AID lists, and the TAC
 * map. It is a mutable bean, and the lists and map are kept as the same objects passed in. A
 * caller can therefore set the connection fields first and attach the AID and TAC tables later on
 * the same object.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.CardholderVerificationCapability;
import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.InputCapability;
import com.norvivan.payments.library.enums.ReceiptCapability;
import com.norvivan.payments.library.enums.TerminalLocation;
import com.norvivan.payments.library.enums.TerminalModel;
import java.util.List;
import java.util.Map;

/**
 * How to reach the terminal and what it can do; connect also fills in the AID and action-code
 * tables loaded for it before SETUP.
 */
public class TerminalConfiguration {

    private TerminalModel terminalType;
    private ConnectionType2 connectionType;
    private String host;
    /**
     * port is a primitive int, so an unset port reads as 0, not null.
     */
    private int port;
    private TerminalLocation operatingEnvironment;
    /**
     * This is the same InputCapability that TerminalCapabilities names inputCapability.
     */
    private InputCapability capability;
    private CardholderVerificationCapability authenticationCapability;
    private ReceiptCapability outputCapability;
    /**
     * The three delays are Integer, so null means no value was given, unlike port. Their unit is
     * not fixed here.
     */
    private Integer shutdownDelay;
    private Integer energySaverModeDelay;
    private Integer screenTurnOffDelay;
    /**
     * Contact and contactless AIDs live in separate lists, even though AidConfiguration has its
     * own contactless flag. Nothing here checks that each entry's flag matches its list.
     */
    private List<AidConfiguration> contactAids;
    private List<AidConfiguration> contactlessAids;
    /**
     * Map lookups compare keys with String.equals, so a key must match the text of
     * AidConfiguration.aid exactly, case and padding included, or its action codes are not found.
     */
    private Map<String, TerminalActionCodes> tacMap;

    public TerminalModel getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalModel terminalType) {
        this.terminalType = terminalType;
    }

    public ConnectionType2 getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType2 connectionType) {
        this.connectionType = connectionType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public TerminalLocation getOperatingEnvironment() {
        return operatingEnvironment;
    }

    public void setOperatingEnvironment(TerminalLocation operatingEnvironment) {
        this.operatingEnvironment = operatingEnvironment;
    }

    public InputCapability getCapability() {
        return capability;
    }

    public void setCapability(InputCapability capability) {
        this.capability = capability;
    }

    public CardholderVerificationCapability getAuthenticationCapability() {
        return authenticationCapability;
    }

    public void setAuthenticationCapability(CardholderVerificationCapability authenticationCapability) {
        this.authenticationCapability = authenticationCapability;
    }

    public ReceiptCapability getOutputCapability() {
        return outputCapability;
    }

    public void setOutputCapability(ReceiptCapability outputCapability) {
        this.outputCapability = outputCapability;
    }

    public Integer getShutdownDelay() {
        return shutdownDelay;
    }

    public void setShutdownDelay(Integer shutdownDelay) {
        this.shutdownDelay = shutdownDelay;
    }

    public Integer getEnergySaverModeDelay() {
        return energySaverModeDelay;
    }

    public void setEnergySaverModeDelay(Integer energySaverModeDelay) {
        this.energySaverModeDelay = energySaverModeDelay;
    }

    public Integer getScreenTurnOffDelay() {
        return screenTurnOffDelay;
    }

    public void setScreenTurnOffDelay(Integer screenTurnOffDelay) {
        this.screenTurnOffDelay = screenTurnOffDelay;
    }

    public List<AidConfiguration> getContactAids() {
        return contactAids;
    }

    public void setContactAids(List<AidConfiguration> contactAids) {
        this.contactAids = contactAids;
    }

    public List<AidConfiguration> getContactlessAids() {
        return contactlessAids;
    }

    public void setContactlessAids(List<AidConfiguration> contactlessAids) {
        this.contactlessAids = contactlessAids;
    }

    public Map<String, TerminalActionCodes> getTacMap() {
        return tacMap;
    }

    public void setTacMap(Map<String, TerminalActionCodes> tacMap) {
        this.tacMap = tacMap;
    }

    @Override
    public String toString() {
        // Leaves out the delays, the AID lists and tacMap, so the log line stays short however
        // many AIDs are loaded, and only connection and capability fields show.
        return "TerminalConfiguration{terminalType=" + terminalType + ", connectionType=" + connectionType + ", host=" + host
                + ", port=" + port + ", operatingEnvironment=" + operatingEnvironment + ", capability=" + capability
                + ", authenticationCapability=" + authenticationCapability + ", outputCapability=" + outputCapability + "}";
    }

}
