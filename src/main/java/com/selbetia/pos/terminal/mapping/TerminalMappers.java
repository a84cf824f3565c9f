/*
 * Static conversions between the POS app's own enums and the payments library enums: terminal
 * models, transaction types, connections, entry modes, card brands, address verification and tax
 * categories. It also has null-tolerant helpers between String and Long. Mappers differ on
 * unmapped input: some throw IllegalArgumentException, some return null, and some fall back to a
 * default. Callers must check which one they use. A switch on a null enum throws
 * NullPointerException, so methods without an explicit null check need non-null input.
 */
package com.selbetia.pos.terminal.mapping;

import android.text.TextUtils;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TaxCategory;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.tsys.TsysConnection;
import com.selbetia.pos.tsys.TsysTerminalModel;
import com.norvivan.payments.library.enums.AddressVerificationType;
import com.norvivan.payments.library.enums.CardBrand;
import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.TaxType;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.enums.TransactionType2;
import com.norvivan.payments.util.log.ErrorLogger;

public class TerminalMappers {

    /**
     * Canonical class name.
     */
    private static final String TAG = TerminalMappers.class.getCanonicalName();

    /**
     * Convert a POS app Transit Swiper type to the TSYS terminal model <br/>
     * Or null for the virtual terminal<br/>
     *
     * @param type the POS app Transit Swiper type
     * @return the associated TSYS terminal model
     */
    public static TerminalModel toTerminalType(TsysTerminalModel type) {
        TerminalModel result;
        // type must not be null. The three Moby 8500 variants share one model, as do the three
        // Moby 3000 variants.
        switch (type) {
            case Moby8500TansIT:
            case Moby8500ProPay:
            case Moby8500ProPay_Mobile:
                result = TerminalModel.INGENICO_MOBY_8500;
                break;
            case Moby3000TransIT:
            case Moby3000ProPay:
            case Moby3000ProPay_Mobile:
                result = TerminalModel.INGENICO_MOBY_3000;
                break;
            case RP450BtTransIT:
                result = TerminalModel.INGENICO_RP45BT;
                break;
            case RP450TransIT:
                result = TerminalModel.INGENICO_RP450C;
                break;
            // null marks the virtual terminal, which has no device model.
            case VirtualTerminal:
                result = null;
                break;
            default:
                // Any model added to TsysTerminalModel without a case here fails at runtime.
                throw new IllegalArgumentException("This Transit Swiper type is not supported: " + type.name());
        }
        return result;
    }

    /**
     * Convert a TSYS transaction type to the POS app terminal action <br/>
     * Or null if this app does not use it<br/>
     *
     * @param type the TSYS transaction type
     * @return the associated POS app terminal action
     */
    public static PaymentTerminalAction toTerminalAction(TransactionType2 type) {
        PaymentTerminalAction result;
        switch (type) {
            case AUTH:
                result = PaymentTerminalAction.Auth;
                break;
            case BATCH_CLOSE:
                result = PaymentTerminalAction.CloseBatch;
                break;
            case CAPTURE:
                result = PaymentTerminalAction.Capture;
                break;
            case REFUND:
                result = PaymentTerminalAction.Refund;
                break;
            case FORCED_AUTH:
                result = PaymentTerminalAction.ForceAuth;
                break;
            case SALE:
                result = PaymentTerminalAction.Sale;
                break;
            case VOID:
                result = PaymentTerminalAction.Void;
                break;
            // Transaction types with no app action map to null, so callers must handle null.
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Only these five connection types count as supported; any other value is false.
     */
    public static boolean isSupportedConnection(TsysConnection connType) {
        boolean result;
        switch (connType) {
            case AudioJack:
            case Bluetooth:
            case USB:
            case TCP_IP:
            // Internal is supported here but is not mapped by toConnectionType.
            case Internal:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static TenderMethod toTenderMethod(EntryMode mode) {
        // A null entry mode gives Swipe, not null.
        if (mode != null) {
            switch (mode) {
                case SCR:
                case CONTACTLESS_EMV:
                    return TenderMethod.EMV;
                case MSR:
                    return TenderMethod.Swipe;
                case CONTACTLESS_MSR:
                    return TenderMethod.NFC;
                // Fallback is treated as a swipe, the same as MSR.
                case FALLBACK:
                    return TenderMethod.Swipe;
                case KEYED:
                case MAIL:
                case PHONE:
                case INTERNET:
                    return TenderMethod.Manual;
                // Entry modes not listed here give null.
                default:
                    return null;
            }
        } else {
            // A missing entry mode is treated as a swipe
            return TenderMethod.Swipe;
        }
    }

    /**
     * connectionType must not be null. Only four types are mapped.
     */
    public static ConnectionType2 toConnectionType(TsysConnection connectionType) {
        switch (connectionType) {
            case Bluetooth:
                return ConnectionType2.BLUETOOTH;
            case TCP_IP:
                return ConnectionType2.TCP_IP;
            case USB:
                return ConnectionType2.USB;
            case AudioJack:
                return ConnectionType2.AUDIO_JACK;
            // Internal, although accepted by isSupportedConnection, reaches this branch and
            // throws.
            default:
                throw new IllegalArgumentException("Invalid connection type: " + connectionType);
        }
    }

    /**
     * A null brand and any brand other than these four both give null.
     */
    public static PaymentCardType toCardType(CardBrand cardBrand) {
        if (cardBrand != null) {
            switch (cardBrand) {
                case MASTERCARD:
                    return PaymentCardType.MasterCard;
                case VISA:
                    return PaymentCardType.Visa;
                case AMERICAN_EXPRESS:
                    return PaymentCardType.AmericanExpress;
                case DISCOVER:
                    return PaymentCardType.Discover;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Builds a short display label for how card data was read. For example, CONTACTLESS_EMV and
     * CONTACTLESS_MSR both give "Contactless".
     */
    public static String toCardDataSourceLabel(EntryMode entryMode) {
        if (entryMode != null) {
            switch (entryMode) {
                case MSR:
                    return "Swipe";
                case SCR:
                    return "CHIP";
                case CONTACTLESS_EMV:
                case CONTACTLESS_MSR:
                    return "Contactless";
                case FALLBACK:
                    return "Fallback";
                case KEYED:
                case MAIL:
                case PHONE:
                case INTERNET:
                    return "Keyed";
                // Unlisted entry modes are labelled as a swipe, which differs from toTenderMethod,
                // where they give null.
                default:
                    return "Swipe";
            }
        } else {
            // null input yields this fixed text rather than null.
            return "Null Card Data Source Type";
        }
    }

    /**
     * Returns null for null, empty or non-numeric text. For example, "42" gives 42, and "4x" is
     * logged and gives null.
     */
    public static Long parseLongOrNull(String value) {
        Long result = null;
        try {
            // TextUtils.isEmpty treats null and "" alike, so neither reaches parseLong.
            if (!TextUtils.isEmpty(value)) {
                result = Long.parseLong(value);
            }
        } catch (NumberFormatException e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * null gives null, and otherwise the decimal text, such as 42 giving "42".
     */
    public static String formatLong(Long value) {
        String result = null;
        try {
            if (value != null) {
                result = Long.toString(value);
            }
        } catch (NumberFormatException e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * Returns NONE for null and for any AVS type other than Zip or ZipAddress.
     */
    public static AddressVerificationType toAvsType(AvsType avsType) {
        if (avsType != null) {
            switch (avsType) {
                case Zip:
                    return AddressVerificationType.ZIP;
                case ZipAddress:
                    return AddressVerificationType.ZIP_ADDRESS;
            }
        }
        return AddressVerificationType.NONE;
    }

    /**
     * Maps each of six tax categories one to one.
     */
    public static TaxType toTaxType(TaxCategory category) {
        if (category != null) {
            switch (category) {
                case Alternate:
                    return TaxType.ALTERNATE;
                case Duty:
                    return TaxType.DUTY;
                case National:
                    return TaxType.NATIONAL;
                case Service:
                    return TaxType.SERVICE;
                case TaxExempt:
                    return TaxType.TAX_EXEMPT;
                case Vat:
                    return TaxType.VAT;
            }
        }
        // Reached for null and for any category not listed above.
        return null;
    }

}
