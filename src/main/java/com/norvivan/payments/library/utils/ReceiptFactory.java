/*
 * fromResponse flattens the card's EMV hex and then the gateway's into one tag map, builds the
 * base receipt through fromRequest, and fills the EMV lines from that map. The gateway data is
 * collected second, so its value replaces the card's when both carry the same tag. A missing or
 * unparseable EMV string leaves the map short, and the matching receipt lines stay null.
 */
package com.norvivan.payments.library.utils;

import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.Receipt;
import com.norvivan.payments.library.domain.TransactionRequest;
import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.tlv.EmvTag;
import com.norvivan.payments.library.tlv.TlvNode;
import com.norvivan.payments.library.tlv.TlvParser;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the receipt lines of a card transaction. Chip and contactless reads take the EMV lines
 * from the card's and the gateway's EMV data; keyed and swiped reads have only the authorization
 * code and entry mode.
 */
public final class ReceiptFactory {

    private ReceiptFactory() {
    }

    public static Receipt fromResponse(GatewayResponse gatewayResponse, CardData cardData) {
        Map<EmvTag, byte[]> tags = new EnumMap<>(EmvTag.class);
        collect(cardData.getEmvData(), tags);
        if (gatewayResponse != null) {
            collect(gatewayResponse.getEmvData(), tags);
        }
        // Starts from the authorization code and entry mode, which every read type gets.
        Receipt receipt = fromRequest(null, gatewayResponse, cardData);
        // The AID falls back to AID_TERMINAL, and the label to APP_LABEL, only when the preferred
        // tag is absent from the map.
        receipt.setAid(hex(tags.containsKey(EmvTag.APPLICATION_IDENTIFIER) ? tags.get(EmvTag.APPLICATION_IDENTIFIER) : tags.get(EmvTag.AID_TERMINAL)));
        byte[] label = tags.containsKey(EmvTag.APPLICATION_PREFERRED_NAME) ? tags.get(EmvTag.APPLICATION_PREFERRED_NAME) : tags.get(EmvTag.APP_LABEL);
        // Label bytes are read as ISO-8859-1, and leading and trailing spaces are trimmed.
        receipt.setApplicationLabel(label == null ? null : new String(label, StandardCharsets.ISO_8859_1).trim());
        receipt.setCryptogram(hex(tags.get(EmvTag.APPLICATION_CRYPTOGRAM)));
        receipt.setTerminalVerificationResult(hex(tags.get(EmvTag.TERMINAL_VERIFICATION_RESULTS)));
        receipt.setIssuerApplicationData(hex(tags.get(EmvTag.ISSUER_APP_DATA)));
        return receipt;
    }

    /**
     * The request is not read: the lines come from the response and the card data only.
     */
    public static Receipt fromRequest(TransactionRequest request, GatewayResponse gatewayResponse, CardData cardData) {
        Receipt receipt = new Receipt();
        if (gatewayResponse != null) {
            // Without a gateway response, the authorization code stays unset.
            receipt.setAuthorizationCode(gatewayResponse.getResponseCode());
        }
        // cardData is dereferenced without a check, here and in fromResponse.
        receipt.setPosEntryMode(cardData.getCardDataSource());
        return receipt;
    }

    private static void collect(String emvHex, Map<EmvTag, byte[]> tags) {
        if (emvHex == null || emvHex.isEmpty()) {
            return;
        }
        try {
            List<TlvNode> nodes = TlvParser.parseHex(emvHex);
            if (nodes != null) {
                collect(nodes, tags);
            }
        } catch (IllegalArgumentException e) {
            // Not hex: the receipt goes without these EMV lines.
        }
    }

    private static void collect(List<TlvNode> nodes, Map<EmvTag, byte[]> tags) {
        for (TlvNode node : nodes) {
            // Constructed templates are descended into and never stored themselves, so a tag
            // nested in one is found as if it were at the top level.
            if (node.isConstructed()) {
                collect(node.getChildren(), tags);
            } else {
                tags.put(node.getTag().getEmvTag(), node.getValue());
            }
        }
    }

    private static String hex(byte[] bytes) {
        // A tag that was not found gives null rather than an empty string, leaving that receipt
        // line unset.
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
