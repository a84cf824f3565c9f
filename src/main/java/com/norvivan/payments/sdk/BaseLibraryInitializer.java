/*
 * Subclasses call buildConfig to decide whether contactless applies, then loadConfig, which
 * rebuilds all three tables from NETWORK_AIDS and tells callback the outcome. callback must be set
 * before loadConfig, which calls it on both paths without a null check. Each network row yields
 * one contact AID, one contactless AID when allowed, and one set of terminal action codes keyed by
 * its AID. The tables are replaced, never edited in place, so lists handed out earlier keep their
 * old contents.
 */
package com.norvivan.payments.sdk;

import android.content.Context;

import com.norvivan.payments.library.domain.AidConfiguration;
import com.norvivan.payments.library.domain.TerminalActionCodes;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.gateway.type.GatewayType;
import com.norvivan.payments.library.terminal.AidConfigLoader;
import com.norvivan.payments.library.terminal.LoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the EMV tables a terminal is set up with: the contact AIDs it supports, the contactless
 * AIDs, and the terminal action codes of each AID. The tables are the US card networks' AIDs; the
 * subclass decides when they are loaded and reports through the stored callback.
 */
abstract class BaseLibraryInitializer implements AidConfigLoader {

    /**
     * Contact floor limit: zero sends every chip transaction online.
     */
    private static final long FLOOR_LIMIT = 0L;
    /**
     * Both limits are set only on contactless entries; contact entries leave them unset.
     */
    private static final long CONTACTLESS_TRANSACTION_LIMIT = 9999999L;
    private static final long CVM_REQUIRED_LIMIT = 5000L;

    /**
     * AID, label, application version, and the TAC denial, online and default codes.
     */
    private static final String[][] NETWORK_AIDS = {
            {"A0000000031010", "VISA CREDIT", "008C", "0010000000", "DC4004F800", "DC4000A800"},
            {"A0000000980840", "US DEBIT", "008C", "0010000000", "DC4004F800", "DC4000A800"},
            {"A0000000041010", "MASTERCARD", "0002", "0000000000", "FE50BCF800", "FE50BCA000"},
            {"A0000000042203", "US MAESTRO", "0002", "0000000000", "FE50BCF800", "FE50BCA000"},
            {"A00000002501", "AMERICAN EXPRESS", "0001", "0010000000", "DE00FC9800", "DC50FC9800"},
            {"A0000001523010", "DISCOVER", "0001", "0010000000", "FCE09CF800", "DC00002000"},
            {"A0000001524010", "US COMMON DEBIT", "0001", "0010000000", "FCE09CF800", "DC00002000"},
            {"A0000000651010", "JCB", "0200", "0010000000", "FC60ACF800", "FC6024A800"}
    };

    /**
     * Receives onLoaded or onError from loadConfig. Nothing in this class sets it.
     */
    protected LoadCallback callback;
    /**
     * After loadConfig this holds the contactless AIDs, and it is empty when contactless is off.
     */
    protected List<AidConfiguration> aids = new ArrayList<>();
    /**
     * After loadConfig this holds the contact AIDs, one per network row.
     */
    protected List<AidConfiguration> supportedAids = new ArrayList<>();
    /**
     * Keyed by each row's AID string, so an AID's contact and contactless entries share the same
     * codes.
     */
    protected Map<String, TerminalActionCodes> actionCodes = new HashMap<>();

    /**
     * What to load for one terminal and gateway.
     */
    protected static final class LoadConfig {
        final TerminalModel terminalModel;
        final GatewayType gatewayType;
        /**
         * Contactless AIDs are loaded only for EMV terminals on a gateway that takes contactless;
         * ProPay does not.
         */
        final boolean contactless;

        LoadConfig(TerminalModel terminalModel, GatewayType gatewayType, boolean contactless) {
            this.terminalModel = terminalModel;
            this.gatewayType = gatewayType;
            this.contactless = contactless;
        }
    }

    protected LoadConfig buildConfig(TerminalModel terminalModel, GatewayType gatewayType) {
        // A null model gives false here and then fails in loadConfig. An EMV-capable model on the
        // PROPAY gateway type gets contact AIDs only.
        boolean contactless = terminalModel != null && terminalModel.emvCapable && gatewayType != GatewayType.PROPAY;
        return new LoadConfig(terminalModel, gatewayType, contactless);
    }

    /**
     * Replaces the tables with those for the configuration, then reports onLoaded; a terminal that
     * takes no chip cards has no tables, and that is reported through onError.
     */
    protected void loadConfig(Context context, LoadConfig config) {
        // On this path the tables keep whatever a previous load left in them.
        if (config.terminalModel == null || !config.terminalModel.emvCapable) {
            callback.onError("No EMV configuration for terminal [" + config.terminalModel + "].");
            return;
        }
        // Built in locals and assigned together after the loop, so the three fields change at one
        // point.
        List<AidConfiguration> contactAids = new ArrayList<>();
        List<AidConfiguration> contactlessAids = new ArrayList<>();
        Map<String, TerminalActionCodes> codes = new HashMap<>();
        // With the eight rows and contactless on, this yields eight contact AIDs, eight
        // contactless AIDs and eight action-code entries. With contactless off, the contactless
        // list is empty.
        for (String[] network : NETWORK_AIDS) {
            contactAids.add(aidConfiguration(network, false));
            if (config.contactless) {
                contactlessAids.add(aidConfiguration(network, true));
            }
            // Each AID gets its own TerminalActionCodes object. A repeated AID in the table would
            // replace the earlier map entry.
            TerminalActionCodes tac = new TerminalActionCodes();
            tac.setDenial(network[3]);
            tac.setOnline(network[4]);
            tac.setDefaultCode(network[5]);
            codes.put(network[0], tac);
        }
        supportedAids = contactAids;
        aids = contactlessAids;
        actionCodes = codes;
        callback.onLoaded();
    }

    private static AidConfiguration aidConfiguration(String[] network, boolean contactless) {
        AidConfiguration aid = new AidConfiguration();
        aid.setAid(network[0]);
        aid.setApplicationLabel(network[1]);
        aid.setApplicationVersion(network[2]);
        // Every entry allows partial selection and uses the same floor limit. Only the contactless
        // flag and the two limits differ between an AID's contact and contactless entries.
        aid.setPartialSelection(true);
        aid.setFloorLimit(FLOOR_LIMIT);
        aid.setContactless(contactless);
        if (contactless) {
            aid.setContactlessTransactionLimit(CONTACTLESS_TRANSACTION_LIMIT);
            aid.setCvmRequiredLimit(CVM_REQUIRED_LIMIT);
        }
        return aid;
    }
}
