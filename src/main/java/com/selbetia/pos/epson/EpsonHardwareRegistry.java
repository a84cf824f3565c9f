/*
 * Answers the receipt service's questions about Epson printers from the PrinterModel and
 * PrinterConnection tables: which model codes apply, which connection codes a model has, whether a
 * connection's wireless flag is set and which MAC prefixes it lists. resolveCodes starts from the
 * configured model ids (or every model), keeps those DeviceUtils reports for the current address,
 * then keeps those in the caller's list. registerHardware packs a chosen model, connection and
 * address into a RegisterHardwareDto, and createPrinter builds the EpsonPrinter that does the
 * actual printing.
 */
package com.selbetia.pos.epson;

import android.content.Context;

import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptService;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpsonHardwareRegistry implements ReceiptService {
    /**
     * Model ids this registry is limited to; it stays null with the no-argument constructor, which
     * makes resolveCodes start from every PrinterModel.
     */
    private int[] hardwareIds;

    public EpsonHardwareRegistry() {
    }

    public EpsonHardwareRegistry(int... hardwareIds) {
        this.hardwareIds = hardwareIds;
    }

    /**
     * Example: hardwareIds null with model ids 1, 3 and 5, DeviceUtils returning [3, 5] and
     * availableHardware [5, 7] keeps 3 and 5 after the second pass and returns [5]; the result
     * always follows model order, not the order of either input list.
     */
    @Override
    public int[] resolveCodes(List<Integer> availableHardware, String currentMacAddress) {
        // Build a full list of models that this library supports.
        List<PrinterModel> models = new ArrayList<>();
        if (hardwareIds != null) {
            for (int modelId : hardwareIds) {
                // An unknown id makes fromId return null; such ids are skipped.
                PrinterModel model = PrinterModel.fromId(modelId);
                if (model != null) {
                    models.add(model);
                }
            }
        } else {
            models.addAll(Arrays.asList(PrinterModel.values()));
        }

        // Keep only models whose hardware id is listed for this address.
        List<Integer> registered = DeviceUtils.getHardwareIds(currentMacAddress);
        // notRegistered receives each model id that appears in the DeviceUtils list, at most once
        // per model thanks to the break; a null list from DeviceUtils keeps every model.
        List<Integer> notRegistered = new ArrayList<>();
        if (registered != null) {
            for (PrinterModel model : models) {
                for (int hwId : registered) {
                    if (model.hardware.id == hwId) {
                        notRegistered.add(model.hardware.id);
                        break;
                    }
                }
            }
        } else {
            for (PrinterModel model : models) {
                notRegistered.add(model.hardware.id);
            }
        }

        // Filter out printer models that weren't passed
        List<Integer> supportedHardware = new ArrayList<>();
        // A null availableHardware skips this filter entirely, and the break stops a duplicated id
        // in it from being added twice.
        if (availableHardware != null) {
            for (int model : notRegistered) {
                for (int modelId : availableHardware) {
                    if (model == modelId) {
                        supportedHardware.add(modelId);
                        break;
                    }
                }
            }
        } else {
            supportedHardware.addAll(notRegistered);
        }

        // Unboxes into a primitive array; an empty list yields a zero-length array, not null.
        int[] result = new int[supportedHardware.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = supportedHardware.get(i);
        }

        return result;
    }

    /**
     * Returns the connection ids of the first model whose hardware id matches, in the order of its
     * connectionTypes array.
     */
    @Override
    public int[] getCodes(int hardwareId) {
        PrinterModel[] models = PrinterModel.values();
        for (PrinterModel model : models) {
            if (model.hardware.id == hardwareId) {
                int[] connections = new int[model.connectionTypes.length];
                for (int i = 0; i < model.connectionTypes.length; i++) {
                    connections[i] = model.connectionTypes[i].connectionType.id;
                }

                return connections;
            }
        }

        // No model matched, so callers get null rather than an empty array.
        return null;
    }

    /**
     * The answer depends only on the connection's wireless flag; hardwareId is not consulted, and
     * an unknown connection id gives false.
     */
    @Override
    public boolean isSupported(int hardwareId, int connectionId) {
        PrinterConnection connection = PrinterConnection.fromId(connectionId);
        return (connection != null && connection.wireless);
    }

    @Override
    public String[] getNames(int hardwareId, int connectionId) {
        PrinterConnection connection = PrinterConnection.fromId(connectionId);
        return (connection != null) ? connection.macPrefixes : null;
    }

    /**
     * An unknown model id gives false; otherwise the model's spec decides.
     */
    @Override
    public boolean isAvailable(int hardwareId) {
        PrinterModel epson = PrinterModel.fromId(hardwareId);
        return (epson != null && epson.spec.isAvailable());
    }

    /**
     * Station registrations use the model's stationHardware entry and others its hardware entry.
     */
    @Override
    public RegisterHardwareDto registerHardware(int hardwareId, int connectionId,
            String macAddress, boolean isStationType) {
        PrinterModel epson = PrinterModel.fromId(hardwareId);
        SupportedHardware hardware = null;
        if (epson != null) {
            if (isStationType) {
                hardware = epson.stationHardware;
            } else {
                hardware = epson.hardware;
            }
        }

        // Reached when the model id is unknown or the chosen entry is null; the id is then looked
        // up directly in SupportedHardware.
        if (hardware == null) {
            hardware = SupportedHardware.fromId(hardwareId);
        }

        RegisterHardwareDto registerHardware = new RegisterHardwareDto();
        registerHardware.setSupportedHardware(hardware);
        registerHardware.setConnectionType(ConnectionType.fromId(connectionId));
        registerHardware.setAddress(macAddress);

        return registerHardware;
    }

    /**
     * Unknown ids reach EpsonPrinter as a null model or connection, and connectAndKeepOpen becomes
     * the printer's retryOnFailure flag.
     */
    @Override
    public ReceiptPrinter createPrinter(Context context, int hardwareId, int connectionId,
            String address, boolean connectAndKeepOpen, ReceiptCallback callback) {
        return new EpsonPrinter(context, PrinterModel.fromId(hardwareId),
                PrinterConnection.fromId(connectionId), address, connectAndKeepOpen, callback);
    }
}
