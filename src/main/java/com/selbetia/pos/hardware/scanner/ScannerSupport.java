/*
 * Answers device-control queries for the scanner models by looking constants up by id.
 * resolveCodes narrows the enabled codes to models that are both allowed by the constructor and
 * listed in the JSON settings; the per-id methods each return one field of the matching model or
 * connection; registerHardware builds a registration DTO and createSession wraps the caller's
 * callback. The only state is the allowed-id array fixed at construction.
 */
package com.selbetia.pos.hardware.scanner;

import android.content.Context;

import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlService;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScannerSupport implements ControlService
{
    // Global Properties
    private int[] allowedHardwareIds;

    /**
     * Leaves allowedHardwareIds null, which resolveCodes reads as allowing every model.
     */
    public ScannerSupport()
            { }

    /**
     * Stored as passed; an explicit empty array is not null, so resolveCodes then starts from no
     * models and returns an empty array.
     */
    public ScannerSupport(int... allowedHardwareIds)
    {
        this.allowedHardwareIds = allowedHardwareIds;
    }

    @Override
    public int[] resolveCodes(List<Integer> codes, String jsonHardwareIds)
    {
        // Allowed hardware IDs, or every model when none were given
        List<ScannerModel> supportedHardware = new ArrayList<>();
        // Duplicate allowed ids add a model twice, and their order sets the order of the result.
        if (allowedHardwareIds != null)
        {
            // An unknown allowed id makes fromId return null; such ids are skipped.
            for (int id : this.allowedHardwareIds)
                if (ScannerModel.fromId(id) != null)
                    supportedHardware.add(ScannerModel.fromId(id));
        }
        else
            supportedHardware = Arrays.asList(ScannerModel.values());

        // Get the hardware IDs from the settings
        List<Integer> devHardwareIds = DeviceUtils.getHardwareIds(jsonHardwareIds);

        // Get Active Supported Hardware IDs (that are both allowed and listed in the settings)
        List<Integer> allowedHardwareIds = new ArrayList<>();

        // Determine the hardware IDS (across both settings to include multiple options)
        if (devHardwareIds != null)
        {
            // The break stops at the first matching settings id, so repeats in the settings add
            // nothing; results follow model order, not settings order.
            for (ScannerModel model : supportedHardware)
                for (Integer hardwareid : devHardwareIds)
                    if (model.hardware.id == hardwareid)
                    {
                        allowedHardwareIds.add(model.hardware.id);

                        break;
                    }
        }
        else
        {
            for (ScannerModel model : supportedHardware)
                allowedHardwareIds.add(model.hardware.id);
        }

        // Filter the Enabled Codes with list of active hardware ids
        List<Integer> supportedCodes = new ArrayList<>();

        // Determine the codes the device can use
        if (codes != null)
        {
            // For example, active ids [3, 5] and codes [5, 7, 5] give [5]; a null element in codes
            // makes compareTo throw NullPointerException.
            for (Integer hardwareId : allowedHardwareIds)
                for (Integer code : codes)
                    if (hardwareId.compareTo(code) == 0)
                    {
                        supportedCodes.add(code);

                        break;
                    }
        }
        else
            supportedCodes.addAll(allowedHardwareIds);

        // Map Integer to Primitive
        int[] intArray = new int[supportedCodes.size()];
        for (int i = 0; i < intArray.length; i++)
            intArray[i] = supportedCodes.get(i);

        return intArray;
    }

    @Override
    public int[] getCodes(int hardwareCode)
    {
        // Returns the model's connection ids in its listed order, for example a single USB id for
        // ZBA_ZB8120, or null for an unknown hardwareCode.
        for (ScannerModel model : ScannerModel.values())
            if (model.hardware.id == hardwareCode)
            {
                int[] codes = new int[model.connectionTypes.length];
                for (int i = 0; i < model.connectionTypes.length; i++)
                    codes[i] = model.connectionTypes[i].connectionType.id;

                return codes;
            }

        return null;
    }

    @Override
    public boolean isSupported(int hardwareCode, int connectionId)
    {
        ScannerConnection connectionType = ScannerConnection.fromId(connectionId);

        // Both shown constants have requiresHandshake false, so this is false for every
        // connectionId; hardwareCode is not read.
        return connectionType != null && connectionType.requiresHandshake;
    }

    @Override
    public String[] getNames(int hardwareId, int connectionId)
    {
        ScannerConnection connectionType = ScannerConnection.fromId(connectionId);

        // hardwareId is ignored; an unknown connection id gives null.
        return connectionType != null ? connectionType.addressPrefixes : null;
    }

    @Override
    public boolean isEnabled(int hardwareId)
    {
        // Look up the scanner model
        ScannerModel model = ScannerModel.fromId(hardwareId);

        // Unknown ids give false rather than throwing.
        return model != null ? model.usesSerial : false;
    }

    @Override
    public boolean isConnected(int hardwareId)
    {
        // Look up the scanner model
        ScannerModel model = ScannerModel.fromId(hardwareId);

        return model != null ? model.usesHid : false;
    }

    @Override
    public String getVersion(int hardwareId)
    {
        // Look up the scanner model
        ScannerModel model = ScannerModel.fromId(hardwareId);

        // The model's vendorId string is returned as the version; null for an unknown id.
        return model != null ? model.vendorId : null;
    }

    @Override
    public String getSerialNumber(int hardwareId)
    {
        // Look up the scanner model
        ScannerModel model = ScannerModel.fromId(hardwareId);

        // productId serves as the serial number; null for an unknown id.
        return model != null ? model.productId : null;
    }

    @Override
    public RegisterHardwareDto registerHardware(int hardwareId, int connectionId, String address)
    {
        // The hardware type is always Scanner; the ids are not checked against ScannerModel before
        // conversion.
        RegisterHardwareDto registerDto = new RegisterHardwareDto();
        registerDto.setHardwareType(HardwareType.Scanner);
        registerDto.setSupportedHardware(SupportedHardware.fromId(hardwareId));
        registerDto.setConnectionType(ConnectionType.fromId(connectionId));
        registerDto.setAddress(address);

        return registerDto;
    }

    @Override
    public ControlSession createSession(Context context, int hardwareId, int connectionTypeId, String address, ControlCallback listener)
    {
        // Only the listener is used; context, ids and address have no effect on the session.
        return new ScannerListenerAdapter(listener);
    }
}
