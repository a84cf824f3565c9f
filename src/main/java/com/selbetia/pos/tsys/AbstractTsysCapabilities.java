/*
 * Answers payment-terminal capability queries from the static TsysTerminalModel and TsysConnection
 * tables. It reports which hardware ids suit a device type or device name, which connection types
 * a model offers, and each connection's address flag, option names and default port. A hardware-id
 * whitelist, set once at construction, narrows the candidate models only in getCodesForDevice and
 * resolveCodes; the per-id lookups scan every model. Lookups match on SupportedHardware id and
 * ConnectionType id and fall back to null, false or -1 when nothing matches, while
 * registerHardware copies terminal attributes into a RegisterHardwareDto.
 */
package com.selbetia.pos.tsys;

import com.selbetia.pos.library.domainobjects.PaymentTerminalAttributes;
import com.selbetia.pos.library.domainobjects.PaymentTerminalCapabilities;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalService;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class AbstractTsysCapabilities implements PaymentTerminalService
{
    /**
     * Whitelist of hardware ids; null means every TsysTerminalModel is a candidate. The varargs
     * array is stored by reference, and its order sets the candidate order.
     */
    private int[] allowedHardwareIds;

    /**
     * Leaves the whitelist null, so both filtered queries start from all enum constants.
     */
    public AbstractTsysCapabilities()
    {
    }

    AbstractTsysCapabilities(int ... hardwareIds)
    {
        allowedHardwareIds = hardwareIds;
    }

    @Override
    public int[] getCodesForDevice(DeviceType deviceType)
    {
        // Candidates are the whitelisted models in whitelist order, or all constants in
        // declaration order when there is no whitelist.
        List<TsysTerminalModel> options = new ArrayList<>();
        if (allowedHardwareIds != null)
        {
            for (int allowedHardwareId : allowedHardwareIds)
            {
                options.add(TsysTerminalModel.fromHardwareId(allowedHardwareId));
            }
        }
        else
        {
            options = Arrays.asList(TsysTerminalModel.values());
        }
        List<Integer> temp = new ArrayList<>();

        for (TsysTerminalModel tsysTerminalModel : options)
        {
            // A model qualifies when its HardwareDeviceTypeCapabilities list the requested device
            // type; kept ids follow candidate order, and a repeated whitelist id yields a repeated
            // result id.
            if (tsysTerminalModel.deviceTypes.getSupportedDeviceTypes().contains(deviceType))
            {
                temp.add(tsysTerminalModel.hardware.id);
            }
        }
        // Unboxes into a primitive array; nothing matching gives an empty array, not null.
        int[] result = new int[temp.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = temp.get(i);
        }

        return result;
    }

    @Override
    public int[] resolveCodes(List<Integer> allowed, String deviceName)
    {
        // Same candidate rule as getCodesForDevice, except that unknown whitelist ids are dropped
        // here.
        List<TsysTerminalModel> options = new ArrayList<>();
        if (allowedHardwareIds != null)
        {
            for (int allowedHardwareId : allowedHardwareIds)
            {
                // An unknown id makes fromHardwareId return null; such ids are skipped.
                if (TsysTerminalModel.fromHardwareId(allowedHardwareId) != null)
                {
                    options.add(TsysTerminalModel.fromHardwareId(allowedHardwareId));
                }
            }

        }
        else
        {
            options = Arrays.asList(TsysTerminalModel.values());
        }

        // DeviceUtils supplies the hardware ids tied to deviceName; a null list means no narrowing
        // by name, so every candidate id passes on.
        List<Integer> tempList = DeviceUtils.getHardwareIds(deviceName);
        List<Integer> deviceHardwareList = new ArrayList<>();
        if (tempList != null)
        {
            // Keeps each candidate whose id occurs in tempList; the break adds a candidate once
            // even if tempList repeats its id, and order follows candidates, not tempList.
            for (TsysTerminalModel tsysTerminalModel : options)
            {
                for (Integer id : tempList)
                {
                    if (tsysTerminalModel.hardware.id == id)
                    {
                        deviceHardwareList.add(tsysTerminalModel.hardware.id);
                        break;
                    }
                }
            }
        }
        else
        {
            for (TsysTerminalModel tsysTerminalModel : options)
            {
                deviceHardwareList.add(tsysTerminalModel.hardware.id);
            }
        }

        List<Integer> finalList = new ArrayList<>();
        // A null allowed list skips this last filter, while an empty one removes everything.
        if (allowed != null)
        {
            // Example: candidates give ids [A, B, C] and allowed is [C, A], so finalList is [A,
            // C], in candidate order.
            for (Integer id : deviceHardwareList)
            {
                for (Integer option : allowed)
                {
                    if (id.compareTo(option) == 0)
                    {
                        finalList.add(option);
                        break;
                    }
                }
            }
        }
        else
        {
            finalList.addAll(deviceHardwareList);
        }

        int[] result = new int[finalList.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = finalList.get(i);
        }

        return result;
    }

    @Override
    public int[] getCodes(int hardwareId)
    {
        // Scans all models regardless of the whitelist and returns the ConnectionType ids in the
        // model's connections order. For example, RP450TransIT yields AudioJack's id then
        // Bluetooth's id. An unknown hardware id gives null.
        for (TsysTerminalModel terminalModel : TsysTerminalModel.values())
        {
            if (terminalModel.hardware.id == hardwareId)
            {
                int[] result = new int[terminalModel.connections.length];
                for (int i = 0; i < terminalModel.connections.length; i++)
                {
                    result[i] = terminalModel.connections[i].connectionType.id;
                }
                return result;
            }
        }

        return null;
    }

    @Override
    public boolean isSupported(int hardwareId, int connectionType)
    {
        // Returns the matching connection's requiresAddress flag; an unknown model or connection
        // type falls through to false, the same answer as a connection needing no address.
        boolean requiresAddress = false;

        for (TsysTerminalModel terminalModel : TsysTerminalModel.values())
        {
            if (terminalModel.hardware.id == hardwareId)
            {
                for (TsysConnection connection : terminalModel.connections)
                {
                    if (connection.connectionType.id == connectionType)
                    {
                        return connection.requiresAddress;
                    }
                }
            }
        }

        return requiresAddress;
    }

    @Override
    public String[] getNames(int hardwareId, int connectionType)
    {
        // Returns the connection's options array itself: null for AudioJack and Bluetooth, empty
        // for the others, and also null when no pair matches.
        for (TsysTerminalModel terminalModel : TsysTerminalModel.values())
        {
            if (terminalModel.hardware.id == hardwareId)
            {
                for (TsysConnection connection : terminalModel.connections)
                {
                    if (connection.connectionType.id == connectionType)
                    {
                        return connection.options;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public int getStatus(int hardwareId, int connectionType)
    {
        // Returns the matching connection's defaultPort; every TsysConnection holds -1 there, and
        // -1 is also the no-match value.
        for (TsysTerminalModel terminalModel : TsysTerminalModel.values())
        {
            if (terminalModel.hardware.id == hardwareId)
            {
                for (TsysConnection connection : terminalModel.connections)
                {
                    if (connection.connectionType.id == connectionType)
                    {
                        return connection.defaultPort;
                    }
                }
            }
        }

        return -1;
    }

    @Override
    public PaymentTerminalCapabilities getCapabilities(int hardwareId)
    {
        // Returns the capabilities instance held by the first model with this id, or null for an
        // unknown id.
        for (TsysTerminalModel terminalModel : TsysTerminalModel.values())
        {
            if (terminalModel.hardware.id == hardwareId)
            {
                return terminalModel.capabilities;
            }
        }

        return null;
    }

    @Override
    public RegisterHardwareDto registerHardware(PaymentTerminalAttributes attributes)
    {
        // Hardware type is always PaymentTerminal; device and connection ids are resolved through
        // the fromId lookups, and the int port becomes its decimal string.
        RegisterHardwareDto registerHardwareDto = new RegisterHardwareDto();
        registerHardwareDto.setHardwareType(HardwareType.PaymentTerminal);
        registerHardwareDto.setSupportedHardware(SupportedHardware.fromId(attributes.getDeviceId()));
        registerHardwareDto.setConnectionType(ConnectionType.fromId(attributes.getConnectionTypeId()));
        registerHardwareDto.setAddress(attributes.getHost());
        registerHardwareDto.setPort(String.valueOf(attributes.getPort()));
        registerHardwareDto.setCashDrawerEnabled(attributes.isCashDrawerEnabled());
        registerHardwareDto.setSerialNumber(attributes.getSerialNumber());
        return registerHardwareDto;
    }
}
