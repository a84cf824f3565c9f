/*
 * Binds one UI client to AccessoryDisplayService and passes the service's events back through
 * AccessoryDisplayCallbacks. The constructor checks its inputs and starts the service. connect()
 * then binds to it, and when the binding arrives the anonymous ServiceConnection hands this
 * controller's address and a new ServiceCallbackRelay to the service and keeps the service object
 * it returns. From then on, sendCommand() forwards commands to that object, and the relay forwards
 * device and command events to the callbacks. disconnect() only unbinds, while destroy() also asks
 * the service to leave the foreground and detaches the callbacks.
 */
package com.selbetia.pos.ui.activity.accessorydisplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.services.AccessoryDisplayService;

public class AccessoryDisplayController implements Comparable
{
    private final static String logTag = AccessoryDisplayController.class.getName();

    /*************************************** Instance Elements ********************************************/
    private AccessoryDisplayService service;
    /**
     * Set from MainApplication.getInstance() and used for every start, bind and unbind call;
     * unbindService must go through the same context that bound the connection.
     */
    private Context context;
    /**
     * True from onServiceConnected until onServiceDisconnected; neither disconnect() nor destroy()
     * changes it.
     */
    private boolean connected;

    private String address;
    private ConnectionType connectionType;
    private String label;

    /**
     * Cleared by destroy(); every use in the connection and the relay checks it for null first.
     */
    private AccessoryDisplayCallbacks callbacks;

    /**
     * Casts the argument, so comparing with anything but an AccessoryDisplayController throws
     * ClassCastException; the order is the one given by compareAddress.
     */
    @Override
    public int compareTo(Object another)
    {
        return compareAddress((AccessoryDisplayController) another);
    }

    /**
     * Carries two kinds of events. onServiceConnected2 and onServiceDisconnected2 follow the
     * binding to the service. The rest come from the device side through ServiceCallbackRelay,
     * where onCommandError is fed by the service's onCommandSendFailed.
     */
    public interface AccessoryDisplayCallbacks
    {
        void onServiceConnected2();

        void onServiceDisconnected2();

        void onDeviceConnected();

        void onDeviceDisconnected();

        void onCommandReceived(AccessoryDisplayCommand command);

        void onCommandSent(AccessoryDisplayCommand command);

        void onCommandError(AccessoryDisplayCommand command);
    }

    /*************************************** Constructor(s) **********************************************/
    public AccessoryDisplayController(
            int accessoryDisplayConnectionType,
            String address,
            AccessoryDisplayCallbacks callbacks)
    {
        // If fromId returns null for the given id, construction fails here, before any field is
        // set or the service is started.
        ConnectionType ct = ConnectionType.fromId(accessoryDisplayConnectionType);

        if (ct == null)
        {
            throw new IllegalArgumentException("AccessoryDisplayConnectionType cannot be null: ");
        }

        if (address == null)
        {
            throw new IllegalArgumentException("AccessoryDisplay Address cannot be null: ");
        }

        if (callbacks == null)
        {
            throw new IllegalArgumentException("AccessoryDisplayCallbacks cannot be null: ");
        }

        context = MainApplication.getInstance();
        connectionType = ct;
        this.address = address;
        this.callbacks = callbacks;

        // The service is started as well as bound, so under Android's service rules it keeps
        // running after the last client unbinds, until it is stopped explicitly.
        context.startService(new Intent(context, AccessoryDisplayService.class));
    }

    /*************************************** Property Methods ********************************************/
    public String getAddress()
    {
        return address;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isServiceReady()
    {
        // service stays null until onServiceConnected runs, so this is valid only after the
        // binding from connect() has arrived.
        return service.isConnected();
    }

    /*************************************** Control Methods *********************************************/
    public void connect()
    {
        PosLogger.logConfigWithTag(logTag, "Connecting to AccessoryDisplayService...");

        // Binding is asynchronous: bindService returns at once, and service, connected and
        // onServiceConnected2 are set only when onServiceConnected runs later. BIND_AUTO_CREATE
        // creates the service if it is not already running.
        context.bindService(
                new Intent(context, AccessoryDisplayService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void sendCommand(AccessoryDisplayCommand command)
    {
        // Relies on service having been set by onServiceConnected, so it cannot be used between
        // construction and the arrival of the binding.
        service.sendCommand(command);
    }

    public void disconnect()
    {
        PosLogger.logConfigWithTag(logTag, "Disconnecting from AccessoryDisplayService...");

        try
        {
            // unbindService throws when this connection is not currently bound, for example on a
            // second call; the exception is logged and swallowed so callers need not track the
            // binding state.
            context.unbindService(serviceConnection);
        }
        catch (Exception ex)
        {
            PosLogger.logThrowableWithTag(logTag, ex);
        }
    }

    public void destroy()
    {
        PosLogger.logConfigWithTag(logTag, "Disconnecting from and destroying AccessoryDisplayService...");

        // The first exception in this block is logged and ends it, so if leaveForeground throws,
        // callbacks keep their value and the unbind is skipped.
        try
        {
            service.leaveForeground();
            // Once callbacks are cleared, every relay below stops notifying, including any late
            // events. This comes before the unbind, which throws when disconnect() already unbound.
            callbacks = null;
            context.unbindService(serviceConnection);
        }
        catch (Exception ex)
        {
            PosLogger.logThrowableWithTag(logTag, ex);
        }
    }

    /*************************************** Object Overrides  ******************************************/
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Uses the usual 31-multiplier combination over the same three fields that equals
        // compares, with a null field contributing 0. Controllers that are equal therefore hash
        // alike.
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((connectionType == null) ? 0 : connectionType.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        AccessoryDisplayController other = (AccessoryDisplayController) obj;

        if (address == null)
        {
            if (other.address != null)
            {
                return false;
            }
        }
        else if (!address.equals(other.address))
        {
            return false;
        }

        if (connectionType != other.connectionType)
        {
            return false;
        }

        if (label == null)
        {
            if (other.label != null)
            {
                return false;
            }
        }
        else if (!label.equals(other.label))
        {
            return false;
        }

        return true;
    }

    /*************************************** Comparable ***************************************************/
    public int compareAddress(AccessoryDisplayController controller)
    {
        // Case-insensitive, so "AB:CD" and "ab:cd" compare as 0, whereas equals compares addresses
        // case-sensitively and also checks connection type and label.
        return getAddress().compareToIgnoreCase(controller.getAddress());
    }

    /*************************************** ServiceConnection *******************************************/
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            PosLogger.logConfigWithTag(logTag, "onServiceConnected");

            // The cast holds only when the bound binder is the service's own ServiceBinder object,
            // as it is when the service runs in this process.
            AccessoryDisplayService.ServiceBinder binder = (AccessoryDisplayService.ServiceBinder) iBinder;
            // startClient receives this controller's address and a fresh relay. Its return value
            // becomes the service used by sendCommand, isServiceReady and destroy.
            service = binder.startClient(address, new ServiceCallbackRelay());

            connected = true;

            if (callbacks != null)
            {
                callbacks.onServiceConnected2();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Android calls this only when the service's process stops unexpectedly, not on
            // unbind, so this is the only place that sets connected back to false.
            PosLogger.logConfigWithTag(logTag, "onServiceDisconnected");

            connected = false;

            if (callbacks != null)
            {
                callbacks.onServiceDisconnected2();
            }
        }
    };

    /**
     * Adapts the service's CommandListener to AccessoryDisplayCallbacks. It maps onConnected and
     * onDisconnected to the device events and onCommandSendFailed to onCommandError, and it drops
     * each event while callbacks is null.
     */
    private class ServiceCallbackRelay implements AccessoryDisplayService.CommandListener
    {
        @Override
        public void onConnected()
        {
            PosLogger.logConfigWithTag(logTag, "AccessoryDisplayServiceOnDeviceConnect");

            if (callbacks != null)
            {
                callbacks.onDeviceConnected();
            }
        }

        @Override
        public void onDisconnected()
        {
            PosLogger.logConfigWithTag(logTag, "AccessoryDisplayServiceOnDeviceDisconnect");

            if (callbacks != null)
            {
                callbacks.onDeviceDisconnected();
            }
        }

        @Override
        public void onCommandReceived(AccessoryDisplayCommand command)
        {
            // getCommandType().name() is called for the log, so a null command or command type
            // throws before the callback is reached; the same holds for the two methods below.
            PosLogger.logConfigWithTag(logTag, "AccessoryDisplayServiceOnReceiveCommand: " + command.getCommandType().name());

            if (callbacks != null)
            {
                callbacks.onCommandReceived(command);
            }
        }

        @Override
        public void onCommandSent(AccessoryDisplayCommand command)
        {
            PosLogger.logConfigWithTag(logTag, "AccessoryDisplayServiceOnSendCommand: " + command.getCommandType().name());

            if (callbacks != null)
            {
                callbacks.onCommandSent(command);
            }
        }

        @Override
        public void onCommandSendFailed(AccessoryDisplayCommand command)
        {
            PosLogger.logConfigWithTag(logTag, "AccessoryDisplayServiceOnSendCommandError: " + command.getCommandType().name());

            if (callbacks != null)
            {
                callbacks.onCommandError(command);
            }
        }
    }
}
