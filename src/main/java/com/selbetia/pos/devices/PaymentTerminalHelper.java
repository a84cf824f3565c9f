/*
 * Routes the register's payment-terminal work to the service implementations listed in
 * AppConfig.serviceRoutes. Lookups ask each service which device ids it resolves for the
 * location's hardware ids and the device's hardware name, and use the first service whose resolved
 * ids include the requested device id. The chosen terminal is kept in preferences under the
 * terminal_* keys: applyRegisterHardware writes them, and getTerminal reads them to open a session
 * that the request helpers send actions through. Capability checks come in two forms, one taking a
 * device id and one reading the saved device id. Template filtering narrows register templates to
 * resolvable, semi-integrated hardware for terminal selection.
 */
package com.selbetia.pos.devices;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalCallback;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalService;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.PaymentTerminalAttributes;
import com.selbetia.pos.library.domainobjects.PaymentTerminalCapabilities;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.FileUploadType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.AgencyRegisterTemplateDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareTemplateDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.RegisterTemplateCache;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Every member is static and the class holds no state of its own; everything it needs is read from
 * AppConfig.serviceRoutes and preferences on each call.
 */
public class PaymentTerminalHelper {

    /**
     * Log tag shared by every PosLogger and AuditLogger call in this class.
     */
    private static final String TAG = PaymentTerminalHelper.class.getName();

    //region Resolve Devices
    public static int[] getSupportedDeviceIds() {
        // Gathers the device ids that every service resolves for this location and platform, in
        // service order, keeping duplicates. Example: if service A resolves [3,
        // VirtualTerminal.id, 7] and service B resolves [7], the result is [3, 7, 7].
        List<Integer> deviceIds = new ArrayList<>();
        if (AppConfig.serviceRoutes != null) {
            List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
            String platform = DeviceUtils.getHardwareName();
            for(PaymentTerminalService service : AppConfig.serviceRoutes) {
                int[] serviceIds = service.resolveCodes(locationIds, platform);
                for(int serviceId : serviceIds) {
                    // The virtual terminal id is left out, so isDeviceSupported rejects it and
                    // applyRegisterHardware never saves it as the register's terminal; it is
                    // reached only through findVirtualTerminalId and getVirtualTerminal.
                    if (serviceId != SupportedHardware.VirtualTerminal.id) {
                        deviceIds.add(serviceId);
                    }
                }
            }
        }

        // When serviceRoutes is null the list stays empty and an empty array is returned, never
        // null.
        int[] arr = new int[deviceIds.size()];
        for(int i = 0; i < arr.length; i++) {
            arr[i] = deviceIds.get(i);
        }
        return arr;
    }

    public static int[] getConnectionTypeIds(int deviceId) {
        // Returns the codes of the first service that resolves deviceId; later services aren't
        // asked even if they also resolve it. deviceSupportsConnectionType treats these codes as
        // connection type ids.
        if (AppConfig.serviceRoutes != null) {
            List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
            String platform = DeviceUtils.getHardwareName();
            for(PaymentTerminalService service : AppConfig.serviceRoutes) {
                int[] serviceIds = service.resolveCodes(locationIds, platform);
                for(int serviceId : serviceIds) {
                    if (serviceId == deviceId) {
                        return service.getCodes(serviceId);
                    }
                }

            }
        }
        // Null, not an empty array, when serviceRoutes is null or no service resolves deviceId.
        return null;
    }

    public static boolean isConnectionSupported(int deviceId, int productId) {
        // Asks only the first service that resolves deviceId whether productId is supported;
        // getTerminal passes the saved connection type id as productId. False when no service
        // matches.
        if (AppConfig.serviceRoutes != null) {
            List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
            String platform = DeviceUtils.getHardwareName();
            for(PaymentTerminalService service : AppConfig.serviceRoutes) {
                int[] serviceIds = service.resolveCodes(locationIds, platform);
                for(int serviceId : serviceIds) {
                    if (serviceId == deviceId) {
                        return service.isSupported(serviceId, productId);
                    }
                }
            }
        }
        return false;
    }

    public static String[] getConnectionOptions(int deviceId, int productId) {
        // Same first-match lookup as above, returning that service's names for the device and
        // product pair; null when nothing matches.
        if (AppConfig.serviceRoutes != null) {
            List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
            String platform = DeviceUtils.getHardwareName();
            for(PaymentTerminalService service : AppConfig.serviceRoutes) {

                int[] serviceIds = service.resolveCodes(locationIds, platform);
                for(int serviceId : serviceIds) {
                    if (serviceId == deviceId) {
                        return service.getNames(serviceId, productId);
                    }
                }
            }
        }
        return null;
    }

    public static int getDefaultPort(int deviceId, int productId) {
        // Matches both ids: the device must be resolved by a service and productId must appear in
        // that service's getCodes for it; the result is that service's getStatus value for the
        // pair. Example: device 5 resolved, getCodes(5) gives [1, 2]; productId 2 returns
        // getStatus(5, 2), productId 3 falls through to -1.
        if (AppConfig.serviceRoutes != null) {
            for(PaymentTerminalService service : AppConfig.serviceRoutes) {

                // Location ids and hardware name are fetched again for every service here rather
                // than once before the loop.
                int[] serviceIds = service.resolveCodes(HardwareRegistry.getLocationHardwareIds(), DeviceUtils.getHardwareName());
                for(int serviceId : serviceIds) {
                    if (serviceId == deviceId) {
                        int[] productIds = service.getCodes(serviceId);
                        for (int serviceProductId : productIds) {
                            if (serviceProductId == productId) {
                                return service.getStatus(serviceId, serviceProductId);
                            }
                        }
                    }
                }
            }
        }
        // -1 also serves as the fallback port in getTerminal when no port has been saved.
        return -1;
    }

    private static List<AgencyRegisterTemplateDto> filterRegisterTemplates(List<AgencyRegisterTemplateDto> agencyRegisterTemplateDtos) {
        // Keeps the templates whose hardware some service resolves, replacing each kept template's
        // hardware list in place with only the resolved entries. Returns null, not an empty list,
        // when serviceRoutes or the input is null or nothing resolves.
        List<AgencyRegisterTemplateDto> filteredList = null;

        if (AppConfig.serviceRoutes != null && agencyRegisterTemplateDtos != null) {

            for(AgencyRegisterTemplateDto agencyRegisterTemplateDto : agencyRegisterTemplateDtos) {
                if (agencyRegisterTemplateDto.getRegisterTemplate() != null &&
                        agencyRegisterTemplateDto.getRegisterTemplate().getRegisterHardwareTemplates() != null) {

                    // The template's own supported hardware ids are resolved here instead of the
                    // location's ids. The map is keyed by supported hardware id, so two hardware
                    // entries with the same id leave only the later one in the map while the id
                    // list keeps both.
                    List<Integer> hardwareTemplateIds = new ArrayList<>();
                    Map<Integer, RegisterHardwareTemplateDto> hardwareTemplateMap = new HashMap<>();
                    List<RegisterHardwareTemplateDto> filteredHardware = new ArrayList<>();
                    for (RegisterHardwareTemplateDto hardwareTemplateDto : agencyRegisterTemplateDto.getRegisterTemplate().getRegisterHardwareTemplates()) {
                        hardwareTemplateIds.add(hardwareTemplateDto.getSupportedHardwareId());
                        hardwareTemplateMap.put(hardwareTemplateDto.getSupportedHardwareId(), hardwareTemplateDto);
                    }

                    String platform = DeviceUtils.getHardwareName();
                    for (PaymentTerminalService service : AppConfig.serviceRoutes) {
                        int[] serviceIds = service.resolveCodes(hardwareTemplateIds, platform);
                        for (int serviceId : serviceIds) {
                            // Created lazily, so the result stays null until the first resolved id
                            // is seen.
                            if (filteredList == null) {
                                filteredList = new ArrayList<>();
                            }
                            // Each resolved id is mapped back to its hardware template, in the
                            // order the services return them.
                            filteredHardware.add(hardwareTemplateMap.get(serviceId));
                        }
                    }

                    if (filteredList != null) {
                        // The caller's DTO is modified directly, so the narrowed hardware list is
                        // visible on the object that was passed in.
                        agencyRegisterTemplateDto.getRegisterTemplate().setRegisterHardwareTemplates(filteredHardware);
                        filteredList.add(agencyRegisterTemplateDto);
                    }
                }
            }
        }
        return filteredList;
    }

    public static boolean isSemiIntegrated(SupportedHardware supportedHardware) {
        // True for exactly the seven Roam constants listed; any other value is false. A null
        // argument throws NullPointerException, as switching on a null enum does in Java.
        switch (supportedHardware) {

            case RoamMoby3000SemiIntegratedTsys:
            case RoamMoby3000ProPay:
            case RoamMoby3000ProPay_Mobile:
            case RoamMoby8500SemiIntegratedTsys:
            case RoamRP457BtSemiIntegratedTsys:
            case RoamMoby8500SemiIntegratedProPay:
            case RoamMoby8500SemiIntegratedProPay_Mobile:
                return true;
            default:
                return false;
        }
    }

    public static List<HardwareSelectionWrapper> getAvailableTerminals() {
        // Chain: cached supported templates, narrowed to resolvable hardware, turned into UI
        // wrappers, then filtered to semi-integrated devices.
        List<AgencyRegisterTemplateDto> agencyRegisterTemplateDtos = RegisterTemplateCache.getSupportedTemplates();
        return filterSemiIntegrated(agencyRegisterTemplateDtos);
    }

    public static List<HardwareSelectionWrapper> getCurrentRegisterTerminals() {
        // Wraps the saved template in a one-element list so it can run through the same filter;
        // null when no template is saved.
        AgencyRegisterTemplateDto agencyRegisterTemplateDto = RegisterTemplateCache.loadSavedTemplate();
        List<HardwareSelectionWrapper> hardware = null;
        if (agencyRegisterTemplateDto != null) {
            List<AgencyRegisterTemplateDto> agencyRegisterTemplates = new ArrayList<>();
            agencyRegisterTemplates.add(agencyRegisterTemplateDto);
            hardware = filterSemiIntegrated(agencyRegisterTemplates);
        }
        return hardware;

    }

    private static List<HardwareSelectionWrapper> filterSemiIntegrated(List<AgencyRegisterTemplateDto> agencyRegisterTemplateDtos) {
        // Returns null rather than an empty list when the conversion yields null or no hardware is
        // semi-integrated.
        List<HardwareSelectionWrapper> filteredHardware = null;
        // filterRegisterTemplates may hand null to toUiTemplates, so the null check on its result
        // below guards that path.
        List<HardwareSelectionWrapper> hardwareList = RegisterTemplateCache.toUiTemplates(filterRegisterTemplates(agencyRegisterTemplateDtos));
        if (hardwareList != null) {
            for (HardwareSelectionWrapper hardware : hardwareList) {
                if (isSemiIntegrated(hardware.getSupportedHardware())) {
                    if (filteredHardware == null) {
                        filteredHardware = new ArrayList<>();
                    }
                    filteredHardware.add(hardware);
                }
            }
        }
        return filteredHardware;
    }
    //endregion

    //region Device Properties

    public static boolean isSetupRequired(int deviceId) {
        // Every capability check in this region follows the same pattern: resolve the device's
        // capabilities and report false when no service resolves deviceId or serviceRoutes is
        // null.
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isSetupRequired();
    }

    public static boolean isProviderCredsRequired(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isProviderCredsRequired();
    }

    public static String getProviderDescription(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        // Returns an empty string instead of null when the device or its description is missing,
        // so callers can display it directly.
        return (capabilities != null && capabilities.getProviderDescription() != null)
                ? capabilities.getProviderDescription()
                : "";
    }

    public static boolean isTransactionKeyRequired(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isTransactionKeyRequired();
    }

    public static boolean isSilentSetupSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isSilentSetupSupported();
    }

    public static boolean isSupportLogSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isSupportLogSupported();
    }

    public static boolean isLoyaltyEntrySupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isLoyaltyEntrySupported();
    }

    public static boolean isTipEntrySupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isTipEntrySupported();
    }

    public static boolean isSignatureEntrySupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isSignatureEntrySupported();
    }

    public static boolean isEmailEntrySupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isEmailEntrySupported();
    }

    public static boolean isLastTransactionSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isLastTransactionSupported();
    }

    public static boolean isPrintingSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isPrintingSupported();
    }

    public static boolean isAppManualEntrySupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isAppManualEntrySupported();
    }

    public static boolean isTerminalManualEntrySupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isTerminalManualEntrySupported();
    }

    public static boolean isTipAdjustSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isTipAdjustSupported();
    }

    public static boolean isCancelSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isCancelSupported();
    }

    public static boolean isTerminalCapture(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isTerminalCapture();
    }

    public static boolean isForceAuthSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isForceAuthSupported();
    }

    public static boolean isGiftCardCheckBalanceSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardCheckBalanceSupported();
    }

    public static boolean isGiftCardDeactivateSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardDeactivateSupported();
    }

    public static boolean isGiftCardReplaceSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardReplaceSupported();
    }

    public static boolean isGiftCardActivateSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardActivateSupported();
    }

    public static boolean isGiftCardReloadSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardReloadSupported();
    }

    public static boolean isGiftCardTenderSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardTenderSupported();
    }

    public static boolean isGiftCardUnloadSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isGiftCardUnloadSupported();
    }

    public static boolean isEbtCardTenderSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isEbtCardTenderSupported();
    }

    public static boolean isBatteryLevelSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isBatteryLevelSupported();
    }

    public static boolean isSerialNumberSupported(int deviceId) {
        PaymentTerminalCapabilities capabilities = getTerminalCapabilities(deviceId);
        return capabilities != null && capabilities.isSerialNumberSupported();
    }

    private static PaymentTerminalCapabilities getTerminalCapabilities(int deviceId) {
        // First-match lookup shared by all capability checks; null when no service resolves
        // deviceId or serviceRoutes is null.
        if (AppConfig.serviceRoutes != null) {
            List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
            String platform = DeviceUtils.getHardwareName();
            for (PaymentTerminalService service : AppConfig.serviceRoutes) {
                int[] serviceIds = service.resolveCodes(locationIds, platform);
                for (int serviceId : serviceIds) {
                    if (serviceId == deviceId) {
                        return service.getCapabilities(serviceId);
                    }
                }
            }
        }
        return null;
    }
    //endregion

    //region Current Terminal Properties

    public static int getTerminalDeviceId() {
        // -1 marks that no terminal has been saved; clearTerminalSettings removes the key, which
        // brings this back to -1.
        return PrefHelper.getInt("terminal_device_id",-1);
    }

    public static boolean hasTerminalDevice() {
        // Device ids are treated as non-negative, so any saved id of 0 or more counts as a
        // terminal.
        return getTerminalDeviceId() > -1;
    }

    public static boolean isSetupRequired() {
        // The no-argument checks in this region re-read the saved device id and re-resolve
        // capabilities on every call; with no saved device the id is -1, which no lookup matches,
        // so they report false.
        return isSetupRequired(getTerminalDeviceId());
    }

    public static boolean isTransactionKeyRequired() {
        return isTransactionKeyRequired(getTerminalDeviceId());
    }

    public static boolean isSilentSetupSupported() {
        return isSilentSetupSupported(getTerminalDeviceId());
    }

    public static boolean isSupportLogSupported() {
        return isSupportLogSupported(getTerminalDeviceId());
    }

    public static boolean isLoyaltyPromptSupported() {
        // Maps to the loyalty entry capability despite the different method name.
        return isLoyaltyEntrySupported(getTerminalDeviceId());
    }

    public static boolean isTipEntrySupported() {
        return isTipEntrySupported(getTerminalDeviceId());
    }

    public static boolean isSignatureEntrySupported() {
        return isSignatureEntrySupported(getTerminalDeviceId());
    }

    public static boolean isEmailEntrySupported() {
        return isEmailEntrySupported(getTerminalDeviceId());
    }

    public static boolean isLastTransactionSupported() {
        return isLastTransactionSupported(getTerminalDeviceId());
    }

    public static boolean isPrintingSupported() {
        return isPrintingSupported(getTerminalDeviceId());
    }

    public static boolean isForceAuthSupported() {
        return isForceAuthSupported(getTerminalDeviceId());
    }

    public static boolean hasVirtualTerminal() {
        // Independent of the saved device: true when any service offers a virtual-terminal capable
        // id for any DeviceType.
        return findVirtualTerminalId() != -1;
    }

    public static boolean isAppManualEntrySupported() {
        return isAppManualEntrySupported(getTerminalDeviceId());
    }

    public static boolean isTerminalManualEntrySupported() {
        return isTerminalManualEntrySupported(getTerminalDeviceId());
    }

    public static boolean isTipAdjustSupported() {
        return isTipAdjustSupported(getTerminalDeviceId());
    }

    public static boolean isCancelSupported() {
        return isCancelSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardCheckBalanceSupported() {
        return isGiftCardCheckBalanceSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardDeactivateSupported() {
        return isGiftCardDeactivateSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardReplaceSupported() {
        return isGiftCardReplaceSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardActivateSupported() {
        return isGiftCardActivateSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardReloadSupported() {
        return isGiftCardReloadSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardTenderSupported() {
        return isGiftCardTenderSupported(getTerminalDeviceId());
    }

    public static boolean isGiftCardUnloadSupported() {
        return isGiftCardUnloadSupported(getTerminalDeviceId());
    }

    public static boolean isEbtCardTenderSupported() {
        return isEbtCardTenderSupported(getTerminalDeviceId());
    }

    public static boolean isBatteryLevelSupported() {
        return isBatteryLevelSupported(getTerminalDeviceId());
    }

    public static boolean isSerialNumberSupported() {
        return isSerialNumberSupported(getTerminalDeviceId());
    }

    public static boolean isTerminalCapture() {
        return isTerminalCapture(getTerminalDeviceId());
    }

    public static boolean hasSupportedTerminals() {
        // Only checks that at least one service is configured, not that any service resolves a
        // device for this location.
        return AppConfig.serviceRoutes != null && AppConfig.serviceRoutes.length > 0;
    }

    public static ConnectionType getTerminalConnectionType() {
        // Falls back to ConnectionType.None when no connection type is saved or fromId gives null
        // for the stored id.
        ConnectionType connectionType = ConnectionType.fromId(PrefHelper.getInt("terminal_connection_type_id", -1));
        return (connectionType != null)
                ? connectionType
                : ConnectionType.None;
    }
    //endregion

    //region Terminal Sessions
    public static PaymentTerminalListener getTerminal(Context context, PaymentTerminalCallback callback) {
        // Builds a session for the saved terminal from preferences on every call; returns null
        // when the settings are incomplete or no service resolves the saved device.
        int deviceId = getTerminalDeviceId();
        int connectionTypeId = PrefHelper.getInt("terminal_connection_type_id", -1);
        // "0" is the unset marker for the host, checked in the first condition below.
        String host = PrefHelper.getString("terminal_host", "0");
        // The saved connection type id is passed as the product id when looking up the default
        // port, so an unsaved port falls back to getDefaultPort, which may itself be -1.
        int port = PrefHelper.getInt("terminal_port", getDefaultPort(deviceId, connectionTypeId));
        String serialNumber = PrefHelper.getString("terminal_serial_number", null);

        PaymentTerminalListener listener;

        // Logs host and port but not the serial number.
        PosLogger.logConfigWithTag(TAG, "getTerminal: " + deviceId + " / " + connectionTypeId + " / " + host + " / " + port);

        // Supported connections need a usable host (and a port for TCP/IP) before a session is created
        if (deviceId == -1 || connectionTypeId == -1 || (isConnectionSupported(deviceId, connectionTypeId) && host.equals("0"))) {
            // Covers a missing device id, a missing connection type, or a supported connection
            // whose host still holds the "0" marker.
            listener = null;
        } else if (isConnectionSupported(deviceId, connectionTypeId) && connectionTypeId == ConnectionType.USB.id && TextUtils.isEmpty(host)) {
            return null;
        } else if (isConnectionSupported(deviceId, connectionTypeId) && connectionTypeId == ConnectionType.TCP_IP.id && (TextUtils.isEmpty(host) || port <= 0)) {
            return null;
        } else if (isConnectionSupported(deviceId, connectionTypeId) && connectionTypeId == ConnectionType.Bluetooth.id && TextUtils.isEmpty(host)) {
            return null;
        } else {
            // Also reached when isConnectionSupported is false for the pair, because every host
            // and port check above requires it to be true.
            listener = null;
            if (AppConfig.serviceRoutes != null) {
                List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
                String platform = DeviceUtils.getHardwareName();
                for (PaymentTerminalService service : AppConfig.serviceRoutes) {
                    int[] serviceIds = service.resolveCodes(locationIds, platform);
                    for (int serviceId : serviceIds) {
                        if (serviceId == deviceId) {
                            // Combines the saved connection settings with account location and
                            // register terminal ids from AppSettings.
                            PaymentTerminalAttributes attributes = new PaymentTerminalAttributes()
                                    .setDeviceId(deviceId)
                                    .setConnectionTypeId(connectionTypeId)
                                    .setHost(host)
                                    .setPort(port)
                                    .setSerialNumber(serialNumber)
                                    .setLocationId(AppSettings.getAccountLocationId())
                                    .setRegisterTerminalId(AppSettings.getRegisterTerminalId());
                            // The first service resolving the saved device creates the session,
                            // receiving the public key, gateway provider config and the caller's
                            // callback.
                            return service.createSession(context, attributes, AuthSettings.getPublicKey(), AppSettings.getLocationGatewayProviderConfig(),callback);
                        }
                    }
                }
            }
        }
        // Null on every path that reaches this line, since a successful lookup returns from inside
        // the loop.
        return listener;
    }

    public static PaymentTerminalListener createTerminal(Context context, int deviceId, int connectionType, String host, int port, PaymentTerminalCallback callback) {
        // Like getTerminal but takes device, connection type, host and port from the arguments,
        // skips the host and port checks, and sets no serial number. Null when no service resolves
        // deviceId.
        if (AppConfig.serviceRoutes != null) {
            List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
            String platform = DeviceUtils.getHardwareName();
            for (PaymentTerminalService service : AppConfig.serviceRoutes) {
                int[] serviceIds = service.resolveCodes(locationIds, platform);
                for (int serviceId : serviceIds) {
                    if (serviceId == deviceId) {
                        PaymentTerminalAttributes attributes = new PaymentTerminalAttributes()
                                .setDeviceId(deviceId)
                                .setConnectionTypeId(connectionType)
                                .setHost(host)
                                .setPort(port)
                                .setLocationId(AppSettings.getAccountLocationId())
                                .setRegisterTerminalId(AppSettings.getRegisterTerminalId());
                        return service.createSession(context, attributes, AuthSettings.getPublicKey(), AppSettings.getLocationGatewayProviderConfig(),callback);
                    }
                }
            }
        }
        return null;
    }

    public static PaymentTerminalListener getVirtualTerminal(Context context, PaymentTerminalCallback callback) {
        // Finds the first id, in service order and then DeviceType.values() order, whose
        // capabilities report virtual terminal support, and opens a session for it; uses the same
        // search order as findVirtualTerminalId.
        if (AppConfig.serviceRoutes != null) {
            for (PaymentTerminalService service : AppConfig.serviceRoutes) {
                for (DeviceType deviceType : DeviceType.values()) {
                    int[] serviceIds = service.getCodesForDevice(deviceType);
                    for (int serviceId : serviceIds) {
                        if (service.getCapabilities(serviceId).isVirtualTerminalSupported()) {
                            // The virtual terminal uses the Internal connection type, with no
                            // host, port or serial number.
                            PaymentTerminalAttributes attributes = new PaymentTerminalAttributes()
                                    .setDeviceId(serviceId)
                                    .setConnectionTypeId(ConnectionType.Internal.id)
                                    .setLocationId(AppSettings.getAccountLocationId())
                                    .setRegisterTerminalId(AppSettings.getRegisterTerminalId());
                            return service.createSession(context, attributes, AuthSettings.getPublicKey(), AppSettings.getLocationGatewayProviderConfig(), callback);
                        }
                    }
                }
            }
        }
        return null;
    }
    //endregion

    //region Terminal Requests

    public static void sendAppLaunch(Context context, boolean checkForUpdate) {
        // Request helpers like this one open a session with a plain EmptyPaymentTerminalListener,
        // so this class adds no response handling; when getTerminal returns null nothing is sent
        // and nothing is logged.
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
        if (listener != null) {
            listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.AppLaunch).setCheckForUpdateOnAppLaunch(checkForUpdate));
        }
    }

    public static void sendSetup(Context context, boolean force) {
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
        // All four conditions must hold. Example: with setup required, silent setup supported and
        // the terminal busy, the request is sent only when force is true.
        if (listener != null && isSetupRequired() && isSilentSetupSupported() && (!listener.isBusy() || force)) {
            listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.Setup));
        }
    }

    public static void uploadTerminalLog(Context context) {
        // The callback is overridden so that a log-file response triggers the upload; other
        // response actions are ignored.
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener() {
            @Override
            public void onResponse(PaymentTerminalResponse response) {
                if (response.getAction() == PaymentTerminalAction.GetLogFile) {
                    // The upload runs on AsyncTask's shared thread pool, keeping network work off
                    // the thread that delivers the response.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                FileHelper.uploadFile(
                                        AuthSettings.getAuthToken(),
                                        response.getLogFile(),
                                        FileUploadType.LogFile,
                                        "terminal_log",
                                        true);
                            } catch (Exception ex) {
                                // Upload failures are only logged at debug level and never reach
                                // the caller.
                                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Silent terminal log upload failed: " + ex.getMessage());
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        if (listener != null) {
            // The log-file request is sent only when the saved terminal reports support-log
            // capability; otherwise the unsupported case is logged.
            if (isSupportLogSupported()) {
                listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetLogFile));
            } else {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Silent terminal log upload failed: Not Supported with this Terminal");
            }
        } else {
            // A null session here means getTerminal found no usable saved terminal.
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "Silent terminal log upload failed: Terminal Not Configured");
        }
    }

    public static void beginSession(Context context) {
        // A null context is logged as severe and no session is opened.
        if (context == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Context is null!");
        } else {
            PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
            if (listener != null) {
                listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.BeginSession));
            }
        }
    }

    public static void sendAddItem(Context context, Cart cart, CartObject cartObject) {
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
        if (listener != null) {
            // Carries both the whole cart and the changed line; the item update and remove helpers
            // below follow the same shape with their own actions.
            listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.AddItem).setCart(cart).setCartObject(cartObject));
        }
    }

    public static void sendUpdateItem(Context context, Cart cart, CartObject cartObject) {
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
        if (listener != null) {
            listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.UpdateItem).setCart(cart).setCartObject(cartObject));
        }
    }

    public static void sendRemoveItem(Context context, Cart cart, CartObject cartObject) {
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
        if (listener != null) {
            listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.RemoveItem).setCart(cart).setCartObject(cartObject));
        }
    }

    public static void displayCart(Context context, Cart cart) {
        PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
        if (listener != null) {
            // Sends the whole cart with SetItems, without a single changed line.
            listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.SetItems).setCart(cart));
        }
    }

    public static void sendPrintLastReceipt(Context context, boolean isCustomerCopy, EmptyPaymentTerminalListener listener) {
        // The caller's listener is used as the session callback, so the caller receives the print
        // response.
        PaymentTerminalListener terminalListener = getTerminal(context, listener);
        if(terminalListener != null) {
            terminalListener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.PrintLastReceipt)
                    .setCustomerCopy(isCustomerCopy));
        }
    }

    public static void endSession(Context context) {
        // Same null-context guard as beginSession.
        if (context == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Context is null!");
        } else {
            PaymentTerminalListener listener = getTerminal(context, new EmptyPaymentTerminalListener());
            if (listener != null) {
                listener.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.EndSession));
            }
        }
    }

    public static void captureTender(Context context, BigDecimal tipAmount, TxDbTender tender, EmptyPaymentTerminalListener emptyPaymentTerminalListener) {
        // Uses the saved terminal first and falls back to the virtual terminal when no session can
        // be built for it; the caller's listener receives the capture response either way.
        PaymentTerminalListener listener = getTerminal(context, emptyPaymentTerminalListener);
        if(listener == null && PaymentTerminalHelper.hasVirtualTerminal()) {
            listener = getVirtualTerminal(context, emptyPaymentTerminalListener);
        }
        if (listener != null) {
            // The terminal tender id is read only when additional info is present; otherwise it
            // stays null in the request.
            String terminalTenderId = null;
            if(tender.getAdditionalInfo() != null) {
                terminalTenderId = tender.getAdditionalInfo().getTerminalTenderId();
            }

            // Amounts are sent as strings from BigDecimal.toString, e.g. 12.50 becomes "12.50";
            // tipAmount must be non-null. The tender's auth code fills both the gateway auth code
            // and the force-auth gateway code.
            PaymentTerminalRequest request = new PaymentTerminalRequest(PaymentTerminalAction.Capture)
                    .setRegisterId(AppSettings.getRegisterId())
                    .setAuthToken(AuthSettings.getAuthToken())
                    .setCustomData(FlavorUtils.getFlavorList())
                    .setPaymentType(tender.getPaymentType())
                    .setTerminalTenderId(terminalTenderId)
                    .setTerminalTenderSafId(tender.getAdditionalInfo().getTerminalTenderSafId())
                    .setTenderNumber(tender.getTenderNumber())
                    .setTenderAdditionalInfo(tender.getAdditionalInfo())
                    .setAmount(tender.getTotalAmount().toString())
                    .setTipAmount(tipAmount.toString())
                    .setGatewayIdentifier(tender.getAdditionalInfo().getGatewayIdentifier())
                    .setGatewayGroupIdentifier(tender.getAdditionalInfo().getGatewayGroupIdentifier())
                    .setGatewayAuthCode(tender.getAuthCode())
                    .setGatewayAuthResponse(tender.getAdditionalInfo().getGatewayAuthResponse())
                    .setTenderAdditionalInfo(tender.getAdditionalInfo())
                    .setForceAuthGatewayCode(tender.getAuthCode());

            // The whole request object is logged before sending.
            PosLogger.logObject(TAG, "captureTender() " + request.getAction(), request, true);

            listener.sendRequest(request);
        } else {
            // Reached when neither the saved terminal nor a virtual terminal yields a session.
            PosLogger.logConfigWithTag(TAG, "captureTender - Terminal is Null");
        }
    }
    //endregion

    //region Register Hardware
    public static RegisterHardwareDto getTerminalRegisterHardware() {
        // Builds the hardware record for the saved terminal through the service that resolves it;
        // null when no device is saved or no service resolves it.
        int deviceId = getTerminalDeviceId();
        int connectionTypeId = PrefHelper.getInt("terminal_connection_type_id", -1);
        // Unlike getTerminal, unset host and port pass through as null and -1 instead of "0" and a
        // default port.
        String host = PrefHelper.getString("terminal_host", null);
        int port = PrefHelper.getInt("terminal_port", -1);
        boolean cashDrawerEnabled = PrefHelper.getBoolean2("terminal_cashdrawer_enable", false);
        String serialNumber = PrefHelper.getString("terminal_serial_number", null);

        RegisterHardwareDto hardware;

        if (deviceId == -1) {
            hardware = null;
        } else {
            hardware = null;
            if (AppConfig.serviceRoutes != null) {
                List<Integer> locationIds = HardwareRegistry.getLocationHardwareIds();
                String platform = DeviceUtils.getHardwareName();
                for (PaymentTerminalService service : AppConfig.serviceRoutes) {
                    int[] serviceIds = service.resolveCodes(locationIds, platform);
                    for (int serviceId : serviceIds) {
                        if (serviceId == deviceId) {
                            PaymentTerminalAttributes attributes = new PaymentTerminalAttributes()
                                    .setDeviceId(deviceId)
                                    .setConnectionTypeId(connectionTypeId)
                                    .setHost(host)
                                    .setPort(port)
                                    .setCashDrawerEnabled(cashDrawerEnabled)
                                    .setSerialNumber(serialNumber);
                            // The service builds the DTO from these attributes, which include the
                            // cash drawer flag that getTerminal doesn't send.
                            return service.registerHardware(attributes);
                        }
                    }
                }
            }
        }
        return hardware;
    }

    public static void clearTerminalSettings() {
        // Removes all six terminal_* keys so no value from a previous terminal survives;
        // afterwards hasTerminalDevice is false.
        PrefHelper.remove("terminal_device_id");
        PrefHelper.remove("terminal_connection_type_id");
        PrefHelper.remove("terminal_host");
        PrefHelper.remove("terminal_port");
        PrefHelper.remove("terminal_cashdrawer_enable");
        PrefHelper.remove("terminal_serial_number");
    }

    public static boolean applyRegisterHardware(RegisterHardwareDto hardware) {
        // Returns false only when the hardware is not a payment terminal; a device outside the
        // supported list is logged and still reported as success, leaving preferences untouched.
        boolean success = false;
        if (hardware.getHardwareType() == HardwareType.PaymentTerminal) {
            SupportedHardware supportedHardware = hardware.getSupportedHardware();
            ConnectionType connectionType = hardware.getConnectionType();
            String address = hardware.getAddress();
            String port = hardware.getPort();
            // A null cash drawer flag is stored as false.
            boolean cashDrawerEnabled = hardware.getCashDrawerEnabled() != null ? hardware.getCashDrawerEnabled() : false;
            String serialNumber = hardware.getSerialNumber();

            // Checked against getSupportedDeviceIds, so a device no service resolves, or the
            // virtual terminal, is skipped.
            if (isDeviceSupported(supportedHardware.id)) {

                // Clearing first means any field left unset below stays removed rather than
                // keeping the previous terminal's value.
                clearTerminalSettings();
                PrefHelper.setInt("terminal_device_id", supportedHardware.id);
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated terminal deviceId: " + supportedHardware.id);

                // The connection type is saved only when the device lists it; otherwise the key
                // stays removed and getTerminal returns null until it is set.
                if (deviceSupportsConnectionType(supportedHardware.id, connectionType.id)) {
                    PrefHelper.setInt("terminal_connection_type_id", connectionType.id);
                    AuditLogger.logDebug(TAG, AuditEvent.Generic,  "Updated terminal connectionTypeId: " + connectionType.id);
                }

                // Example: "9100" saves port 9100; "abc" is logged and the port stays removed, so
                // getTerminal falls back to getDefaultPort.
                if (!TextUtils.isEmpty(port)) {
                    try {
                        int portVal = Integer.parseInt(port);
                        PrefHelper.setInt("terminal_port", portVal);
                    } catch (Exception ex) {
                        PosLogger.logException(ex);
                    }
                }

                // Host, cash drawer flag and serial number are written even when null or empty.
                PrefHelper.setString("terminal_host", address);
                PrefHelper.setBoolean("terminal_cashdrawer_enable", cashDrawerEnabled);
                PrefHelper.setString("terminal_serial_number", serialNumber);
                success = true;
            } else {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Terminal deviceId " + supportedHardware.id + " not included in flavor - skipping");
                success = true;
            }
        }
        return success;
    }

    private static boolean isDeviceSupported(int deviceId) {
        // Linear scan of the supported ids, which exclude the virtual terminal.
        int[] deviceIds = getSupportedDeviceIds();
        if (deviceIds != null) {
            for (int id : deviceIds) {
                if (id == deviceId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean deviceSupportsConnectionType(int deviceId, int connectionTypeId) {
        // False when getConnectionTypeIds finds no service for the device.
        int[] connectionTypeIds = getConnectionTypeIds(deviceId);
        if (connectionTypeIds != null) {
            for (int id : connectionTypeIds) {
                if (id == connectionTypeId) {
                    return true;
                }
            }
        }
        return false;
    }
    //endregion

    //region Virtual Terminal
    private static int findVirtualTerminalId() {
        // Same search order as getVirtualTerminal; -1 when serviceRoutes is null or no id reports
        // virtual terminal support.
        if(AppConfig.serviceRoutes != null) {
            for(PaymentTerminalService service : AppConfig.serviceRoutes) {
                for(DeviceType deviceType : DeviceType.values()) {
                    int[] serviceIds = service.getCodesForDevice(deviceType);
                    for(int serviceId : serviceIds) {
                        if(service.getCapabilities(serviceId).isVirtualTerminalSupported()) {
                            return serviceId;
                        }
                    }
                }
            }
        }
        return -1;
    }
    //endregion

    @Deprecated
    public static String getResponseMessage(PaymentTerminalResponse response) {
        // Prefers the event's message when the response carries an event, otherwise the response's
        // own message.
        return (response.getEvent() != null) ? response.getEvent().getMessage() : response.getMessage();
    }
}
