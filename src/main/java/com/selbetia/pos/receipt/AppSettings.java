/*
 * Exposes the register's stored configuration as static getters over the PrefHelper key-value
 * store, with a few setters for values the app assigns itself. Stored ints become enums through
 * fromKey, string sets become enums through valueOf, and JSON strings are parsed through
 * GsonHelper, so callers never handle raw preference keys. Many answers are derived rather than
 * read directly: the device type gates features, and a portrait screen overrides the stored device
 * type. Cart-aware methods take a Cart's transaction prefs first and fall back to the stored
 * location defaults. Nothing is cached here; each getter reads through on every call.
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.constants.enums.AuditSource;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.BrandSupportType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.PINType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ProviderType;
import com.selbetia.pos.library.webservices.enums.ReceiptOption;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTransactionFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class AppSettings {
    /**
     * Used by the logging call in getTimeZone.
     */
    private static final String TAG = AppSettings.class.getName();

    public static int getTosVersion() {
        return PrefHelper.getInt("current_tos_version", -1);
    }

    public static String getBrandPortalUrl() {
        return PrefHelper.getString("brand_portal_url", "");
    }

    public static BrandSupportType getSupportType() {
        return BrandSupportType.fromKey(PrefHelper.getInt("brand_support_type", -1));
    }

    public static String getSupportUrl() {
        return PrefHelper.getString("brand_support_url", "");
    }

    public static String getHelpUrl() {
        return PrefHelper.getString("brand_help_url", "");
    }

    public static AccountType getAccountType() {
        return AccountType.fromKey(PrefHelper.getInt("account_type", -1));
    }

    /**
     * Only AccountType.Retail gets the sale wording. Any other account type, including a null from
     * an unrecognised stored key, gets the order wording, so a restaurant asked for plural=true
     * receives R.string.orders.
     */
    public static int getSaleLabelRes(boolean plural) {
        if (AppSettings.getAccountType() == AccountType.Retail) {
            if (plural) {
                return R.string.sales;
            } else {
                return R.string.sale;
            }
        } else {
            if (plural) {
                return R.string.orders;
            } else {
                return R.string.order;
            }
        }
    }

    /**
     * A portrait screen always reports AndroidPro, whatever id is stored, so every helper built on
     * this method follows the same rule. In landscape the stored id is passed to fromKey with -1
     * as the default.
     */
    public static DeviceType getDeviceType() {
        if (DeviceHelper.isPortrait()) {
            return DeviceType.AndroidPro;
        }

        return DeviceType.fromKey(PrefHelper.getInt("device_type_id", -1));
    }

    public static void setDeviceTypeId(int deviceTypeId) {
        PrefHelper.setInt("device_type_id", deviceTypeId);
    }

    /**
     * Only AndroidRegister maps to the ECR source. Lite, pay-at-table, terminal and portrait
     * devices are all audited as AndroidPro.
     */
    public static AuditSource getAuditSource() {
        if (getDeviceType() == DeviceType.AndroidRegister) {
            return AuditSource.AndroidECR;
        }
        return AuditSource.AndroidPro;
    }

    public static int getRegisterId() {
        return PrefHelper.getInt("register_id", -1);
    }

    /**
     * Besides storing the id, this passes the same value on to AppState.setRetryCount.
     */
    public static void setRegisterId(int registerId) {
        PrefHelper.setInt("register_id", registerId);
        AppState.setRetryCount(registerId);
    }

    public static String getRegisterName() {
        return PrefHelper.getString("register_name", (String) null);
    }

    public static void setRegisterName(String registerName) {
        PrefHelper.setString("register_name", registerName);
    }

    public static int getRegisterOrderNumberSeries() {
        return PrefHelper.getInt("register_order_number_series", -1);
    }

    /**
     * Null, zero or negative input deletes the key instead of storing it, so
     * getRegisterOrderNumberSeries then returns its -1 default. Passing 0 therefore reads back as
     * -1, not 0.
     */
    public static void setRegisterOrderNumberSeries(Integer registerOrderNumberSeries) {
        if (registerOrderNumberSeries != null && registerOrderNumberSeries > 0) {
            PrefHelper.setInt("register_order_number_series", registerOrderNumberSeries);
        } else {
            PrefHelper.remove("register_order_number_series");
        }
    }

    public static int getAgencyId() {
        return PrefHelper.getInt("agency_id", -1);
    }

    public static String getAgencyName() {
        return PrefHelper.getString("agency_name", (String) null);
    }

    public static String getRegisterTerminalId() {
        return PrefHelper.getString("register_terminal_id", (String) null);
    }

    public static String getRegisterSerialNumber() {
        return PrefHelper.getString("register_serial_number", (String) null);
    }

    public static boolean isAllowScreenLockPin() {
        return PrefHelper.getBoolean2("allow_screen_lock_pin", false);
    }

    public static int getAccountId() {
        return PrefHelper.getInt("account_id", -1);
    }

    public static String getAccountName() {
        return PrefHelper.getString("account_name", (String) null);
    }

    public static int getOrganizationId() {
        return PrefHelper.getInt("organization_id", -1);
    }

    public static int getAccountLocationId() {
        return PrefHelper.getInt("account_location_id", -1);
    }

    public static void setAccountLocationId(int accountLocationId) {
        PrefHelper.setInt("account_location_id", accountLocationId);
    }

    public static String getLocationName() {
        return PrefHelper.getString("location_name", (String) null);
    }

    public static String getReceiptImagePath() {
        // The file name is appended straight to the path FileHelper returns; this method adds no
        // separator of its own.
        return FileHelper.getFilesDirPath(MainApplication.getInstance()) + "image_receipt";
    }

    public static String getReceiptContactInfo() {
        return PrefHelper.getString("receipt_contact_info", (String) null);
    }

    public static String getReceiptHeader() {
        return PrefHelper.getString("receipt_header", (String) null);
    }

    public static String getReceiptFooter() {
        return PrefHelper.getString("receipt_footer", (String) null);
    }

    public static String getCardholderAgreement() {
        return PrefHelper.getString("cardholder_agreement", (String) null);
    }

    /**
     * An id that Joda does not recognise throws IllegalArgumentException; it is logged and the JVM
     * default TimeZone is returned. For a null id, Joda's forID returns its own default zone
     * rather than throwing.
     */
    public static TimeZone getTimeZone() {
        TimeZone result;
        try {
            result = DateTimeZone.forID(PrefHelper.getString("timezone_id", (String) null)).toTimeZone();
        } catch (IllegalArgumentException ex) {
            PosLogger.logThrowableWithTag(TAG, ex);
            result = TimeZone.getDefault();
        }

        return result;
    }

    /**
     * Each stored string has to be the exact name of a PaymentType constant. Any other string
     * makes valueOf throw IllegalArgumentException out of this method. The list order follows the
     * set's iteration order.
     */
    public static List<PaymentType> getPaymentTypes() {
        List<PaymentType> result = new ArrayList<>();
        for(String string : PrefHelper.getStringSet2("payment_types", null))
            result.add(PaymentType.valueOf(string));

        return result;
    }

    /**
     * Same conversion as getPaymentTypes: each name must match a PaymentCardType constant exactly.
     */
    public static List<PaymentCardType> getPaymentCardTypes() {
        List<PaymentCardType> result = new ArrayList<>();
        for(String string : PrefHelper.getStringSet2("payment_card_types", null))
            result.add(PaymentCardType.valueOf(string));

        return result;
    }

    /**
     * Same conversion as getPaymentTypes, but for ReceiptType names.
     */
    public static List<ReceiptType> getReceiptTypes() {
        List<ReceiptType> result = new ArrayList<>();
        for(String string : PrefHelper.getStringSet2("receipt_types", null))
            result.add(ReceiptType.valueOf(string));

        return result;
    }

    public static PINType getPinType() {
        // When the key is unset, the default is the key of PIN6Digit, so fromKey receives a valid
        // key.
        return PINType.fromKey(PrefHelper.getInt("pin_type", PINType.PIN6Digit.key));
    }

    public static ReceiptOption getReceiptOptions() {
        return ReceiptOption.fromKey(PrefHelper.getInt("receipt_option", ReceiptOption.AllowSelectionNoDismiss.key));
    }

    /**
     * The threshold is stored as a decimal string and parsed on each call. When it is unset, "0"
     * parses to zero. A string that is not a valid number throws NumberFormatException.
     */
    public static BigDecimal getSignatureThreshold() {
        return new BigDecimal(PrefHelper.getString("signature_threshold", "0"));
    }

    /**
     * The test is strictly greater than, and a null amount is false. With a threshold of 25.00, an
     * amount of 25 compares equal (compareTo ignores scale) and gives false, while 25.01 gives
     * true.
     */
    public static boolean isAboveSignatureThreshold(BigDecimal amount) {
        return amount != null && amount.compareTo(getSignatureThreshold()) > 0;
    }

    public static boolean isCashRefundEnabled() {
        // A register never allows cash refunds, whatever the preference says.
        return getDeviceType() != DeviceType.AndroidRegister && PrefHelper.getBoolean2("is_enable_cash_refund", false);
    }

    public static boolean isOpenRefundEnabled() {
        // Because a portrait screen always makes getDeviceType return AndroidPro, the device test
        // amounts to requiring portrait. The flag is read only in that case.
        return (DeviceHelper.isPortrait() && getDeviceType() == DeviceType.AndroidPro) && PrefHelper.getBoolean2("is_enable_open_refund", false);
    }

    public static boolean isTrainingModeEnabled() {
        return PrefHelper.getBoolean2("is_enable_training_mode", false);
    }

    public static boolean isScreenSignatureEnabled() {
        // This reads the raw stored tip method rather than calling getTipMethod. On a pay-at-table
        // device getTipMethod turns Restaurant into Retail, so a Restaurant setting could never be
        // seen through it. Either that case or the sign_on_screen_allow flag enables signing on
        // screen.
        return (isPayAtTableDevice() && TipMethod.fromKey(PrefHelper.getInt("tip_method", -1)) == TipMethod.Restaurant) || PrefHelper.getBoolean2("sign_on_screen_allow", false);
    }

    public static boolean isManualCardEntryAllowed() {
        return PrefHelper.getBoolean2("allow_manual_card_entry", false);
    }

    public static boolean isForcedAuthAllowed(){
        return PrefHelper.getBoolean2("is_allow_forced_auth", false);
    }

    public static boolean isGatewayEnabled() {
        return PrefHelper.getBoolean2("is_gateway_enabled", false);
    }

    // Pay-at-table devices use the retail tip method unless tipping is turned off
    public static TipMethod getTipMethod() {
        // The raw stored key, with -1 as the default. Example: Restaurant stored on a pay-at-table
        // device leaves here as Retail, and None stays None.
        TipMethod tipMethod = TipMethod.fromKey(PrefHelper.getInt("tip_method", -1));
        if (isPayAtTableDevice() && tipMethod != TipMethod.None) {
            tipMethod = TipMethod.Retail;
        }
        return tipMethod;
    }

    public static boolean isCheckoutOrderInfoRequired() {
        // Lite, pay-at-table and terminal devices never require checkout order info, whatever the
        // flag says.
        return !isLiteOrPayAtTableOrTerminal() && PrefHelper.getBoolean2("require_checkout_order_info", false);
    }

    /**
     * The cart must be non-null. Lite and terminal devices always return false before the cart is
     * read.
     */
    public static boolean isLoyaltyPromptOnCheckout(Cart cart) {
        if(isLiteOrTerminalDevice()) {
            return false;
        }

        // Cart prefs decide the answer only for the two provider types in the switch. Any other
        // provider type, or a cart without loyalty prefs, falls through to the stored location
        // setting below.
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getLoyaltyPrefs() != null) {
            boolean showPromptOnCheckout = cart.getTransactionPrefs().getLoyaltyPrefs().isShowLoyaltyPromptOnCheckout();
            LoyaltyProviderType providerType  = LoyaltyHelper.getProviderType(cart);
            switch (providerType) {
                case Loyalty:
                    // For Loyalty, no prompt is shown once a customer for that provider is already
                    // logged in on the cart. LoyaltySwitch prompts whenever the cart pref asks,
                    // with no login check.
                    return showPromptOnCheckout && !cart.hasLoyaltyCustomerLoggedIn(providerType);
                case LoyaltySwitch:
                    return showPromptOnCheckout;
            }
        }

        return shouldShowLoyaltyPromptOnCheckout();
    }

    public static boolean shouldShowLoyaltyPromptOnCheckout() {
        return !isLiteOrTerminalDevice() &&
                PrefHelper.getBoolean2("show_loyalty_prompt_on_checkout", false);
    }

    public static boolean isInventoryTrackingEnabled() {
        return PrefHelper.getBoolean2("track_inventory", false);
    }

    public static BigDecimal getLowQuantityThreshold() {
        // An unset threshold gives null rather than zero, so callers must handle null. A stored
        // string that is not a number throws NumberFormatException.
        String qty = PrefHelper.getString("low_quantity_threshold", (String) null);
        return qty != null ? new BigDecimal(qty) : null;
    }

    public static boolean isSalesWithNoQohAllowed() {
        return PrefHelper.getBoolean2("allow_sales_with_no_qoh", false);
    }

    public static boolean isTimeClockEnabled() {
        return PrefHelper.getBoolean2("is_time_clock_enabled", false);
    }

    /**
     * Only Retail gets the retail array. Every other account type, and a null one, gets the
     * restaurant array.
     */
    public static String[] getOrderTypeNames() {
        AccountType accountType = getAccountType();

        if (accountType != null) {
            if (accountType == AccountType.Retail) {
                return MainApplication.getInstance().getResources().getStringArray(R.array.order_types_retail);
            } else {
                return MainApplication.getInstance().getResources().getStringArray(R.array.order_types_restaurant);
            }
        }

        return MainApplication.getInstance().getResources().getStringArray(R.array.order_types_restaurant);
    }

    /**
     * Same choice as getOrderTypeNames: Retail gets the retail wording, and anything else,
     * including null, gets the restaurant wording.
     */
    public static String getServerTypeName() {
        AccountType accountType = getAccountType();

        if (accountType != null) {
            if (accountType == AccountType.Retail) {
                return MainApplication.getInstance().getResources().getString(R.string.server_type_retail);
            } else {
                return MainApplication.getInstance().getResources().getString(R.string.server_type_restaurant);
            }
        }

        return MainApplication.getInstance().getResources().getString(R.string.server_type_restaurant);
    }

    public static AvsType getAvsType() {
        return AvsType.fromKey(PrefHelper.getInt("avs_type", -1));
    }

    public static boolean isManualTaxFreeItemEnabled() {
        return PrefHelper.getBoolean2("is_manual_tax_free_item_enabled", false);
    }

    public static boolean isOrderTaxExemptEnabled() {
        return PrefHelper.getBoolean2("is_enable_order_tax_exempt", false);
    }

    public static boolean isPinEnabled() {
        return PrefHelper.getBoolean2("is_enable_pin_login", false);
    }

    public static boolean isSplitBalanceAllowed() {
        return PrefHelper.getBoolean2("allow_split_balance", false);
    }

    public static boolean isReceiptShowUserName() {
        return PrefHelper.getBoolean2("receipt_show_user_name", false);
    }

    /**
     * Always returns a new DTO, never null. The provider type is set only when the stored key is
     * not -1, and the data map only when a JSON string is stored. With neither stored, the DTO is
     * returned with both fields left unset.
     */
    public static ProviderConfigDto getLocationGatewayProviderConfig() {
        ProviderConfigDto providerConfigDto = new ProviderConfigDto();
        int providerTypeKey = PrefHelper.getInt("location_gateway_provider_type", -1);
        if (providerTypeKey != -1) {
            providerConfigDto.setProviderType(ProviderType.fromKey(providerTypeKey));
        }
        String providerData = PrefHelper.getString("location_gateway_provider_data", (String) null);
        if (providerData != null) {
            providerConfigDto.setData(GsonHelper.fromJsonMap(providerData));
        }
        return providerConfigDto;
    }

    public static boolean isTerminalGiftCardProcessing() {
        return PrefHelper.getBoolean2("is_terminal_gift_card_processing", false);
    }

    public static boolean isProDevice() {
        return DeviceType.AndroidPro == getDeviceType();
    }

    public static boolean isGiftCardEnabled() {
        return PrefHelper.getBoolean2("is_gift_card_enabled", false);
    }

    /**
     * Re-read from preferences on every call. Each stored string must be an exact
     * GatewayGiftCardCapabilities name, otherwise valueOf throws IllegalArgumentException.
     */
    public static List<GatewayGiftCardCapabilities> getGiftCardCapabilities() {
        List<GatewayGiftCardCapabilities> result = new ArrayList<GatewayGiftCardCapabilities>();
        for (String string : PrefHelper.getStringSet2("gateway_gift_card_capabilities", (Set<String>) null)) {
            result.add(GatewayGiftCardCapabilities.valueOf(string));
        }
        return result;
    }

    /**
     * A linear scan of the list that getGiftCardCapabilities builds fresh, so each check costs a
     * full preference read.
     */
    public static boolean hasGiftCardCapability(GatewayGiftCardCapabilities capability) {
        List<GatewayGiftCardCapabilities> capabilities = getGiftCardCapabilities();

        for (GatewayGiftCardCapabilities giftCardCapability : capabilities) {
            if (giftCardCapability == capability) {
                return true;
            }
        }

        return false;
    }

    /**
     * Selling needs a one-step Sale, or the Preauth and Capture pair together. Example: {Preauth}
     * gives false, {Preauth, Capture} gives true, and {Sale} alone gives true. Other capabilities
     * are ignored.
     */
    public static boolean canSellGiftCards() {
        boolean hasSale = false;
        boolean hasPreauth = false;
        boolean hasCapture = false;
        List<GatewayGiftCardCapabilities> capabilities = getGiftCardCapabilities();

        for (GatewayGiftCardCapabilities giftCardCapability : capabilities) {
            switch (giftCardCapability) {
                case Sale:
                    hasSale = true;
                    break;
                case Preauth:
                    hasPreauth = true;
                    break;
                case Capture:
                    hasCapture = true;
                    break;
                default:
                    break;
            }
        }

        return hasSale || (hasPreauth && hasCapture);
    }

    /**
     * Both capabilities must be present. Sale alone does not count here, unlike in
     * canSellGiftCards.
     */
    public static boolean supportsGiftCardPreauthCapture() {
        boolean hasPreauth = false;
        boolean hasCapture = false;
        List<GatewayGiftCardCapabilities> capabilities = getGiftCardCapabilities();

        for (GatewayGiftCardCapabilities giftCardCapability : capabilities) {
            switch (giftCardCapability) {
                case Preauth:
                    hasPreauth = true;
                    break;
                case Capture:
                    hasCapture = true;
                    break;
                default:
                    break;
            }
        }

        return hasPreauth && hasCapture;
    }

    public static boolean isAndroidLite() {
        return getDeviceType() == DeviceType.AndroidLite;
    }

    /**
     * Each device-group helper calls getDeviceType once, so a portrait screen, which reports
     * AndroidPro, makes this and the similar group checks false.
     */
    public static boolean isLiteOrPayAtTableDevice() {
        DeviceType deviceType = getDeviceType();

        return deviceType == DeviceType.AndroidLite || deviceType == DeviceType.AndroidPayAtTable;
    }

    public static boolean isLiteOrTerminalDevice() {
        DeviceType deviceType = getDeviceType();

        return deviceType == DeviceType.AndroidLite || deviceType == DeviceType.AndroidTerminal;
    }

    public static boolean isLiteOrPayAtTableOrTerminal() {
        DeviceType deviceType = getDeviceType();

        return  deviceType == DeviceType.AndroidLite ||
                deviceType == DeviceType.AndroidPayAtTable ||
                deviceType == DeviceType.AndroidTerminal;
    }

    public static boolean isTerminalDevice() {
        return getDeviceType() == DeviceType.AndroidTerminal;
    }

    public static boolean isPayAtTableDevice() {
        return getDeviceType() == DeviceType.AndroidPayAtTable;
    }

    /**
     * The cart's tender program prefs take over only when both the transaction prefs and the
     * tender program prefs exist. Inside that branch, a null type becomes None and is not replaced
     * by the stored default.
     */
    public static TenderProgramType getTenderProgramType(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getTenderProgramPrefs() != null) {
            return cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramType() != null ?
                    cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramType() :
                    TenderProgramType.None;
        }
        return getDefaultTenderProgramType();
    }

    public static TenderProgramType getDefaultTenderProgramType() {
        return TenderProgramType.fromKey(PrefHelper.getInt("nca_cd_type", TenderProgramType.None.key));
    }

    /**
     * When the cart carries tender program prefs, a null name there yields null; the stored
     * default name is used only when those prefs are absent.
     */
    public static String getTenderProgramName(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getTenderProgramPrefs() != null) {
            return cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramName() != null ?
                    cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramName() :
                    null;
        }
        return getDefaultTenderProgramName();
    }

    public static String getDefaultTenderProgramName() {
        return PrefHelper.getString("nca_cd_name", (String)null);
    }

    /**
     * Same precedence as getTenderProgramType. A null value type in the cart prefs becomes
     * Percentage, which is also the stored default.
     */
    public static TenderProgramValueType getTenderProgramValueType(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getTenderProgramPrefs() != null) {
            return cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramValueType() != null ?
                    cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramValueType() :
                    TenderProgramValueType.Percentage;
        }
        return getDefaultTenderProgramValueType();
    }

    public static TenderProgramValueType getDefaultTenderProgramValueType() {
        // The default key is that of Percentage, so an unset preference reads as a percentage
        // program.
        return TenderProgramValueType.fromKey(PrefHelper.getInt("nca_cd_value_type", TenderProgramValueType.Percentage.key));
    }

    /**
     * When the cart carries tender program prefs, a null value there yields null; callers must
     * handle null from either path.
     */
    public static BigDecimal getTenderProgramValue(Cart cart) {
        if (cart.getTransactionPrefs() != null && cart.getTransactionPrefs().getTenderProgramPrefs() != null) {
            return cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramValue() != null ?
                    cart.getTransactionPrefs().getTenderProgramPrefs().getTenderProgramValue() :
                    null;
        }
        return getDefaultTenderProgramValue();
    }

    public static BigDecimal getDefaultTenderProgramValue() {
        return PrefHelper.getBigDecimal("nca_cd_value", (BigDecimal)null);
    }

    public static boolean isTenderProgramRefundable() {
        return PrefHelper.getBoolean2("nca_cd_is_refundable", false);
    }

    public static boolean isHardwareSetupRequired() {
        // True for lite, pay-at-table and terminal devices, and for a register running on a phone.
        // Since portrait reports AndroidPro, a portrait phone never qualifies.
        return (isLiteOrPayAtTableOrTerminal() || (getDeviceType() == DeviceType.AndroidRegister && DeviceHelper.isPhone()));
    }

    public static boolean isRegisterHardwareSetup() {
        // Only the register-on-phone half of isHardwareSetupRequired.
        return (getDeviceType() == DeviceType.AndroidRegister && DeviceHelper.isPhone());
    }

    public static RegisterImageType getRegisterSetupImageType() {
        return RegisterImageType.fromKey(PrefHelper.getInt("register_setup_hardware_image_id", -1));
    }

    public static String getRegisterSetupProductPkgName() {
        return PrefHelper.getString("register_setup_product_pkg_name", (String)null);
    }

    public static String getRegisterSetupProductDescription() {
        return PrefHelper.getString("register_setup_product_pkg_description", (String)null);
    }

    /**
     * The JSON is deserialised afresh on each call and gives null when unset. Malformed JSON makes
     * Gson throw out of this method.
     */
    public static CustomTransactionFieldsDto getCustomTransactionFields() {
        String fields = PrefHelper.getString("custom_transaction_fields_list", (String)null);
        if (fields != null) {
            return GsonHelper.createGson().fromJson(fields, CustomTransactionFieldsDto.class);
        }
        return null;
    }

    public static boolean isTransactionFieldsEnabled() {
        return PrefHelper.getBoolean2("is_transaction_fields_enabled", false);
    }

    // The switches below are kept in preferences like the ones above. Unset, each gives the
    // ordinary path: no extra lock, prompt or hidden control, and tenders captured on the device.

    public static boolean isTerminalTipAdjustEnabled() {
        return PrefHelper.getBoolean2("is_terminal_tip_adjust_enabled", false);
    }

    public static boolean isSignatureRotationEnabled() {
        return PrefHelper.getBoolean2("is_signature_rotation_enabled", false);
    }

    public static boolean isOrientationLockEnabled() {
        return PrefHelper.getBoolean2("is_orientation_lock_enabled", false);
    }

    public static boolean isPinRequired() {
        return PrefHelper.getBoolean2("is_pin_required", false);
    }

    public static boolean showNavigationTotal() {
        return PrefHelper.getBoolean2("show_navigation_total", false);
    }

    public static boolean isDeviceCapture() {
        // Defaults to true, unlike the other switches here, so an unset key means tenders are
        // captured on the device.
        return PrefHelper.getBoolean2("is_device_capture", true);
    }

    public static boolean isGiftCardDeviceCapture() {
        // Also defaults to true, for gift-card tenders; it is read independently of
        // isDeviceCapture.
        return PrefHelper.getBoolean2("is_gift_card_device_capture", true);
    }

    public static boolean shouldHideThingsToDo() {
        return PrefHelper.getBoolean2("hide_things_to_do", false);
    }

    public static boolean shouldHideEmailButton() {
        return PrefHelper.getBoolean2("hide_email_button", false);
    }

    public static boolean isGiftCardCreditSlipEnabled() {
        return PrefHelper.getBoolean2("is_gift_card_credit_slip_enabled", false);
    }
}
