/*
 * Keeps register templates in preferences and turns them into UI choices. The agency's supported
 * templates are stored as a JSON map keyed by template id; getSupportedTemplatesMap reads it,
 * getSupportedTemplates flattens it to a list, toUiTemplates expands each template into one
 * HardwareSelectionWrapper per hardware entry, and findUiTemplate searches that list by
 * supported-hardware id. saveTemplate stores the chosen template as JSON together with its package
 * name, package description and image id, and loadSavedTemplate reads the JSON back.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.AgencyRegisterTemplateDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareTemplateDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterTemplateDto;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterTemplateCache {

    /**
     * True only once a saved template exists and parses to a non-null object.
     */
    public static boolean isTemplateChangeAllowed() {
        AgencyRegisterTemplateDto registerTemplate = loadSavedTemplate();

        return (registerTemplate != null);
    }

    public static Map<Integer, AgencyRegisterTemplateDto> getSupportedTemplatesMap() {
        Map<Integer, AgencyRegisterTemplateDto> agencyRegisterTemplateMap = null;
        // The anonymous TypeToken subclass keeps the generic Map<Integer,
        // AgencyRegisterTemplateDto> type so Gson can rebuild typed keys and values.
        Type type = new TypeToken<Map<Integer, AgencyRegisterTemplateDto>>() {
        }.getType();

        agencyRegisterTemplateMap = PrefHelper.getMap("location_supported_templates_map", null, type);

        return agencyRegisterTemplateMap;
    }


    public static List<AgencyRegisterTemplateDto> getSupportedTemplates() {
        Map<Integer, AgencyRegisterTemplateDto> agencyRegisterTemplateMap = getSupportedTemplatesMap();

        List<AgencyRegisterTemplateDto> supportedTemplates = null;

        // A null or empty map returns null rather than an empty list, and the list is created only
        // when the first entry is seen; entries follow the map's iteration order.
        if (agencyRegisterTemplateMap != null && agencyRegisterTemplateMap.size() > 0) {
            for (Map.Entry<Integer, AgencyRegisterTemplateDto> agencyRegisterTemplateDtoEntry : agencyRegisterTemplateMap.entrySet()) {
                if (supportedTemplates == null) {
                    supportedTemplates = new ArrayList<>();
                }

                supportedTemplates.add(agencyRegisterTemplateDtoEntry.getValue());
            }
        }

        return supportedTemplates;
    }

    public static AgencyRegisterTemplateDto buildTemplate(int registerTemplateId) {
        AgencyRegisterTemplateDto agencyRegisterTemplateDto = null;
        Map<Integer, AgencyRegisterTemplateDto> agencyRegisterTemplateMap = getSupportedTemplatesMap();

        if (agencyRegisterTemplateMap != null) {
            // The int id is autoboxed for the lookup, so an id with no entry, or a missing map,
            // returns null.
            agencyRegisterTemplateDto = agencyRegisterTemplateMap.get(registerTemplateId);
        }

        return agencyRegisterTemplateDto;
    }

    public static void saveTemplate(AgencyRegisterTemplateDto agencyRegisterTemplateDto) {
        // A null template writes nothing, so earlier saved values stay in place.
        if (agencyRegisterTemplateDto != null) {
            // Written with createGsonWithExclusion(false) but read back in loadSavedTemplate with
            // createGson(), so both configurations must agree on the fields that matter.
            PrefHelper.setString("register_setup_supported_template", GsonHelper.createGsonWithExclusion(false).toJson(agencyRegisterTemplateDto));
            PrefHelper.setString("register_setup_product_pkg_name", agencyRegisterTemplateDto.getProductPackageName());
            PrefHelper.setString("register_setup_product_pkg_description", agencyRegisterTemplateDto.getProductPackageDescription());

            // The register template is dereferenced without a check, so the argument must carry
            // one; a missing image type is stored as -1.
            RegisterImageType registerImageType = agencyRegisterTemplateDto.getRegisterTemplate().getRegisterImageType();
            PrefHelper.setInt("register_setup_hardware_image_id", (registerImageType != null) ? registerImageType.key : -1);
        }
    }

    public static AgencyRegisterTemplateDto loadSavedTemplate() {
        AgencyRegisterTemplateDto agencyRegisterTemplateDto = null;

        // With no saved JSON the method returns null and Gson is not invoked.
        String savedTemplateJson = PrefHelper.getString("register_setup_supported_template", null);

        if (savedTemplateJson != null) {
            Type type = new TypeToken<AgencyRegisterTemplateDto>() {
            }.getType();
            agencyRegisterTemplateDto = GsonHelper.createGson().fromJson(savedTemplateJson, type);
        }

        return agencyRegisterTemplateDto;
    }

    public static HardwareSelectionWrapper findUiTemplate(int supportedHardwareId) {
        HardwareSelectionWrapper uiTemplate = null;
        // The full UI list is rebuilt on every call and searched in order, so the first wrapper
        // whose hardware id matches wins, and wrappers with no supported hardware are skipped.
        List<HardwareSelectionWrapper> uiTemplateList = toUiTemplates(getSupportedTemplates());

        if (uiTemplateList != null) {
            for (HardwareSelectionWrapper wrapper : uiTemplateList) {
                if (wrapper.getSupportedHardware() != null && wrapper.getSupportedHardware().id == supportedHardwareId) {
                    uiTemplate = wrapper;
                    break;
                }
            }
        }

        return uiTemplate;
    }

    private static HardwareSelectionWrapper toUiTemplate(AgencyRegisterTemplateDto agencyTemplate, RegisterTemplateDto registerTemplate, RegisterHardwareTemplateDto registerHardwareTemplate) {
        HardwareSelectionWrapper uiTemplate = new HardwareSelectionWrapper();
        uiTemplate.setRegisterTemplateId(agencyTemplate.getRegisterTemplateId());

        // An agency-level Bluetooth name overrides the register template's own name whenever it is
        // non-empty.
        if (!TextUtils.isEmpty(agencyTemplate.getBluetoothName())) {
            uiTemplate.setBluetoothName(agencyTemplate.getBluetoothName());
        } else {
            uiTemplate.setBluetoothName(registerTemplate.getBluetoothName());
        }

        uiTemplate.setHardwareType(registerHardwareTemplate.getHardwareType());
        uiTemplate.setConnectionType(registerHardwareTemplate.getConnectionType());
        uiTemplate.setAddress(registerHardwareTemplate.getAddress());
        // The stored numeric hardware id is mapped to the SupportedHardware enum through fromId.
        uiTemplate.setSupportedHardware(SupportedHardware.fromId(registerHardwareTemplate.getSupportedHardwareId()));
        uiTemplate.setHardwarePkgName(agencyTemplate.getProductPackageName());
        uiTemplate.setHardwarePkgDescription(agencyTemplate.getProductPackageDescription());
        uiTemplate.setRegisterImageType(registerTemplate.getRegisterImageType());

        return uiTemplate;
    }

    public static List<HardwareSelectionWrapper> toUiTemplates(List<AgencyRegisterTemplateDto> supportedTemplates) {
        List<HardwareSelectionWrapper> uiTemplates = null;

        // Templates with no register template or no hardware list add nothing, a template with
        // three hardware entries adds three wrappers, and the result stays null if nothing was
        // added.
        if (supportedTemplates != null) {
            for (AgencyRegisterTemplateDto supportedTemplate : supportedTemplates) {
                RegisterTemplateDto registerTemplateDto = supportedTemplate.getRegisterTemplate();

                if (registerTemplateDto != null && registerTemplateDto.getRegisterHardwareTemplates() != null) {
                    for (RegisterHardwareTemplateDto registerHardwareTemplateDto : registerTemplateDto.getRegisterHardwareTemplates()) {
                        if (uiTemplates == null) {
                            uiTemplates = new ArrayList<>();
                        }

                        uiTemplates.add(toUiTemplate(supportedTemplate, registerTemplateDto, registerHardwareTemplateDto));
                    }
                }
            }
        }

        return uiTemplates;
    }
}
