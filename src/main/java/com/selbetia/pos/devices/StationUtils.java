/*
 * Station helpers that read stations from a StationDao, look one up by name, build display names,
 * and turn a station's saved printer connection type and address into a status message. Connection
 * settings are read from preferences under keys that PrinterManager builds from the station id.
 */
package com.selbetia.pos.devices;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.library.cache.store.StationDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.logging.Level;

/**
 *
 * Utility methods for stations.
 *
 */
public class StationUtils
{
    private static final String logTag = StationUtils.class.getSimpleName();

    private static final MainApplication app = MainApplication.getInstance();

    /**
     * Creates a new StationDao on every call; nothing is cached between calls.
     */
    private static StationDao getStationService()
    {
        return new StationDao(app);
    }

    public static List<StationDto> getStations()
    {
        return getStationService().getStations();
    }

    /**
     * Exact, case-sensitive name match that returns the first hit. Returns null for a null name, a
     * null station list or no match.
     */
    public static StationDto findStationByName(String stationName)
    {
        if(stationName == null)
        {
            return null;
        }

        List<StationDto> stations = StationUtils.getStations();
        if(stations != null)
        {
            for(StationDto station : stations)
            {
                if(station.getStationName().equals(stationName))
                {
                    return station;
                }
            }
        }

        return null;
    }

    public static String getDisplayName(StationDto station)
    {
        String displayName = station.getStationName();
        if(station.isExpeditor())
        {
            // Expeditor stations get the localized expeditor label appended in parentheses; other
            // stations return the bare name.
            displayName += " (" + app.getResources().getString(R.string.station_expeditor) + ")";
        }
        return displayName;
    }

    private static String formatStationName(StationDto station)
    {
        if(station.isExpeditor())
        {
            String expeditor = app.getResources().getString(R.string.station_expeditor_format);
            // The format resource receives the station name as its only argument.
            return String.format(expeditor, station.getStationName());
        }
        else
        {
            return station.getStationName();
        }
    }

    private static ConnectionType getConnectionType(StationDto station)
    {
        String key = PrinterManager.printerConnectionTypeIdKey(station.getId());
        // -1 is the default when nothing is saved. A null result from fromId is logged as a
        // warning and still returned.
        int connectionTypeId = PrefHelper.getInt(key,-1);

        ConnectionType connectionType = ConnectionType.fromId(connectionTypeId);
        if(connectionType == null)
        {
            PosLogger.logNested(Level.WARNING, logTag, "ConnectionType is null :: " + key + " / " + connectionTypeId);
        }
        return connectionType;
    }

    /**
     * Always returns one of two messages. It returns the not-configured message when no connection
     * type resolves or HardwareRegistry.isNoAddress accepts the saved address, and the error
     * message otherwise.
     */
    public static String getStationStatusMessage(StationDto station)
    {
        String errorMessage = app.getString(R.string.station_error_format, formatStationName(station));
        String notConfiguredMessage = app.getString(R.string.station_not_configured_format, formatStationName(station));

        // If connectionType not configured
        if (getConnectionType(station) == null)
        {
            return notConfiguredMessage;
        }

        // If configured but no address set
        String addressKey = PrinterManager.printerAddressKey(station.getId());
        // Defaults to "0" when no address has been saved for the station.
        String deviceAddress =  PrefHelper.getString(addressKey, "0");
        if(HardwareRegistry.isNoAddress(deviceAddress))
        {
            return notConfiguredMessage;
        }

        return errorMessage;
    }
}
