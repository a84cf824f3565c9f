package com.selbetia.pos.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Establishes a connection to a remote Bluetooth device so they can exchange data.
 * Once established, a socket is used to send and receive commands or data to/from the device
 * over an RFCOMM channel.
 * <p/>
 * Either startServer() or startClient() is called first, then "notifyConnected()" will
 * be called if the connection is successfully established or "notifyConnectionFailed()"
 * will be called if it can't be established.
 * <p/>
 * Once a connection is established, sendCommand() is used to send a command to the remote
 * device and "notifyCommandSent()" will be called if it is successfully sent or
 * "notifyCommandFailed()" will be called if there is an error.  Commands from the remote
 * device will result in "notifyCommandReceived()" being called.
 * <p/>
 * If the socket closes, "notifyDisconnected()" will be called.
 */

public class BluetoothConnectionManager {

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Variables                                                                                              - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private static final String TAG = BluetoothConnectionManager.class.getName();

    /**
     * The threads and the caller share these fields without synchronization. The running flags are
     * set by the threads themselves, so they may lag just after a start or stop call.
     */
    private Context context;
    private ConnectionListener listener;
    private BluetoothAdapter adapter;
    private Handler handler;
    private BluetoothDevice device;
    private ServerThread serverThread;
    private ClientThread clientThread;
    private SocketThread socketThread;
    private boolean serverRunning;
    private boolean clientRunning;
    private boolean socketRunning;

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Constructors                                                                                           - */
    /* ---------------------------------------------------------------------------------------------------------- */

    /**
     * Constructor
     * Used for both the server and client connection methods.
     *
     * @param con      the context
     * @param mac      the remote Bluetooth MAC address (e.g. "01:23:45:67:89:0A")
     * @param listener notified of the different connection events
     */
    public BluetoothConnectionManager(Context con, String mac, ConnectionListener listener) {
        context = con;
        this.listener = listener;

        adapter = BluetoothAdapter.getDefaultAdapter();
        // All listener callbacks are posted to the main looper, so the listener runs on the UI
        // thread whichever thread raised the event.
        handler = new Handler(con.getMainLooper());

        // An unknown or malformed MAC leaves device null. In that case startClient later reports a
        // failure again.
        try {
            device = adapter.getRemoteDevice(mac);
        } catch (Exception e) {
            notifyConnectionFailed();
        }
    }

    /**
     * Constructor
     * Used for the server connection method.
     *
     * @param con      the context
     * @param listener notified of the different connection events
     */
    public BluetoothConnectionManager(Context con, ConnectionListener listener) {
        context = con;
        this.listener = listener;

        adapter = BluetoothAdapter.getDefaultAdapter();
        handler = new Handler(con.getMainLooper());
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Methods                                                                                                - */
    /* ---------------------------------------------------------------------------------------------------------- */

    /**
     * Starts the server flow.  The server process runs until it receives an inbound connection
     * request (meaning the remote device has initiated contact) or until it is cancelled
     * through stop().
     * <p/>
     * If the connection succeeds, notifyConnected() will be called.
     * If it fails or if anything like a misconfiguration is detected, notifyConnectionFailed()
     * will be called.
     */
    public void startServer() {
        if (!adapter.isEnabled()) {
            PosLogger.logConfigWithTag(TAG, "Bluetooth not enabled!");
            notifyConnectionFailed();
        } else {
            // Calling this while a server thread is running does nothing. The flag is set only
            // once the thread runs, so two quick calls could both start a thread.
            if (!serverRunning) {
                startServerThread();
            }
        }
    }

    /**
     * Starts the client flow.  The client process runs until it successfully sends an outbound
     * connection request (meaning it has initiated contact with the remote device) or until it
     * is cancelled through stop().
     * <p/>
     * If the connection succeeds, notifyConnected() will be called.
     * If it fails or if anything like a misconfiguration is detected, notifyConnectionFailed()
     * will be called.
     */
    public void startClient() {
        if (!adapter.isEnabled()) {
            PosLogger.logConfigWithTag(TAG, "Bluetooth not enabled!");
            notifyConnectionFailed();
        } else {
            if (device == null) {
                PosLogger.logConfigWithTag(TAG, "Bluetooth Device not set!  Did you use the wrong constructor?");
                notifyConnectionFailed();
            } else {
                if (!clientRunning) {
                    startClientThread();
                }
            }
        }
    }

    /**
     * Sends a command/data to the remote device.  So long as the connection is established
     * using start(server|client), the user can send commands via this method.
     * <p/>
     * If the command is sent, notifyCommandSent() will be called.  If it fails or if anything
     * like a misconfiguration is detected, notifyCommandFailed() will be called.
     *
     * @param command the command/data to be sent
     */
    public void sendCommand(AccessoryDisplayCommand command) {
        if (!adapter.isEnabled()) {
            PosLogger.logConfigWithTag(TAG, "Bluetooth not enabled!");
            notifyCommandFailed(command);
        } else {
            if (!socketRunning) {
                PosLogger.logConfigWithTag(TAG, "BluetoothSocketThread not running!  Did you start the server/client?");
                notifyCommandFailed(command);
            } else {
                // socketThread is the last one started. Sending happens on the caller's thread, so
                // a send can block the UI while the socket write runs.
                socketThread.send(command);
            }
        }
    }

    /**
     * @return true if the server flow is running and cancellable, false otherwise
     */
    public boolean isServerRunning() {
        return serverRunning;
    }

    /**
     * @return true if the client flow is running and cancellable, false otherwise
     */
    public boolean isClientRunning() {
        return clientRunning;
    }

    /**
     * @return true if the socket flow is running, false otherwise
     */
    public boolean isSocketRunning() {
        return socketRunning;
    }

    /**
     * Cancels/closes all running threads (server, client, and socket - see isServerRunning()/
     * isClientRunning()/isSocketRunning()).
     */
    public void stop() {
        // Each cancel closes the socket, which makes the blocked accept, connect or read throw and
        // ends that thread.
        if (serverRunning) {
            serverThread.cancel();
        }

        if (clientRunning) {
            clientThread.cancel();
        }

        if (socketRunning) {
            socketThread.cancel();
        }
    }

    /**
     * Checks to see if the MAC address is provided locally
     * <p/>
     * If address is "02:00:00:00:00:00" it means we weren't able to find a local MAC
     * address for this device.
     *
     * @param macAddress the MAC address
     * @return true if the MAC address is good/valid, false otherwise
     */
    public static boolean isValidAddress(String macAddress) {
        // This checks only for null and for "02:00:00:00:00:00", which the comment above treats as
        // meaning no local MAC was found. It does not check the format.
        return macAddress != null && !macAddress.equals("02:00:00:00:00:00");
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Threads                                                                                                - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private void startServerThread() {
        serverThread = new ServerThread();
        serverThread.setName(context.getResources().getString(R.string.app_name_system) + " Bluetooth Server thread");
        serverThread.start();
    }

    private void startClientThread() {
        clientThread = new ClientThread(device);
        clientThread.setName(context.getResources().getString(R.string.app_name_system) + " Bluetooth Client thread");
        clientThread.start();
    }

    private void startSocketThread(BluetoothSocket socket) {
        socketThread = new SocketThread(socket);
        socketThread.setName(context.getResources().getString(R.string.app_name_system) + " Bluetooth Socket thread");
        socketThread.start();
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Thread: ServerThread                                                                                   - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private class ServerThread extends Thread {
        private final BluetoothServerSocket serverSocket;
        private boolean cancelled;

        public ServerThread() {
            // Use a temporary object that is later assigned to serverSocket,
            // because serverSocket is final
            BluetoothServerSocket tmp = null;
            try {
                // The account key is used as the service UUID, so both devices must share it. A
                // key that is not a UUID makes UUID.fromString throw IllegalArgumentException,
                // which this catch does not handle.
                tmp = adapter.listenUsingRfcommWithServiceRecord("AccessoryDisplay", UUID.fromString(AppConfig.defaultAccountKey));
            } catch (IOException e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
            // If listening failed, serverSocket stays null, and run() reports a connection
            // failure without listening.
            serverSocket = tmp;
        }

        public void run() {
            if (serverSocket == null) {
                notifyConnectionFailed();
                return;
            }
            serverRunning = true;
            cancelled = false;
            PosLogger.logConfigWithTag(TAG, "BluetoothServerThread started");

            BluetoothSocket socket;

            // Keep listening until exception occurs or a socket is returned
            while (true) {
                try {
                    // accept() blocks until a peer connects or the socket is closed.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    // If it's cancelled, we might get an IOException
                    if (!cancelled) {
                        PosLogger.logThrowableWithTag(TAG, e);
                        notifyConnectionFailed();
                    }

                    break;
                }

                // If a connection was accepted
                if (socket != null) {
                    PosLogger.logConfigWithTag(TAG, "BluetoothSocket connected - starting BluetoothSocketThread");
                    startSocketThread(socket);

                    PosLogger.logConfigWithTag(TAG, "Closing BluetoothServerThread (socket connected)");
                    try {
                        // Only one connection is accepted. The listening socket is closed after
                        // handing the connection off, and the accepted socket stays open.
                        serverSocket.close();
                    } catch (IOException e) {
                        PosLogger.logThrowableWithTag(TAG, e);
                    }
                    break;
                }
            }

            serverRunning = false;

            PosLogger.logConfigWithTag(TAG, "BluetoothServerThread closed");
        }

        public void cancel() {
            cancelled = true;
            PosLogger.logConfigWithTag(TAG, "Closing BluetoothServerThread (cancel requested)");
            try {
                serverSocket.close();
            } catch (IOException e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Thread: ClientThread                                                                                   - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private class ClientThread extends Thread {
        private final BluetoothSocket socket;
        private boolean cancelled;

        public ClientThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to socket,
            // because socket is final
            BluetoothSocket tmp = null;

            // Get a BluetoothSocket to connect with the given BluetoothDevice
            // uuid is the app's UUID string, also used in the server code
            try {
                // This must use the same UUID as the server's service record, or the two sides
                // will not find each other.
                tmp = device.createRfcommSocketToServiceRecord(UUID.fromString(AppConfig.defaultAccountKey));
            } catch (IOException e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            socket = tmp;
        }

        public void run() {
            if (socket == null) {
                notifyConnectionFailed();
                return;
            }
            clientRunning = true;
            cancelled = false;
            PosLogger.logConfigWithTag(TAG, "BluetoothClientThread started");

            // Connect to the remote device through the socket.  This call blocks
            // until it succeeds or throws an exception.
            boolean error = false;
            try {
                socket.connect();
            } catch (IOException e) {
                // If it's cancelled, we might get an IOException
                if (cancelled) {
                    clientRunning = false;
                    return;
                }

                PosLogger.logThrowableWithTag(TAG, e);
                error = true;
            }

            if (!error) {
                PosLogger.logConfigWithTag(TAG, "BluetoothSocket connected - starting BluetoothSocketThread");
                // The connected socket now belongs to the SocketThread. This thread ends without
                // closing it.
                startSocketThread(socket);
            } else {
                notifyConnectionFailed();
            }

            clientRunning = false;

            PosLogger.logConfigWithTag(TAG, "BluetoothClientThread closed");
        }

        public void cancel() {
            cancelled = true;
            PosLogger.logConfigWithTag(TAG, "Closing BluetoothClientThread (cancel requested)");
            try {
                socket.close();
            } catch (IOException e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Thread: SocketThread                                                                                   - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private class SocketThread extends Thread {
        private final BluetoothSocket socket;
        private final DataInputStream input;
        private final DataOutputStream output;

        /**
         * If getting the streams fails, they wrap null, and the first read or write throws
         * NullPointerException rather than IOException.
         */
        public SocketThread(BluetoothSocket socket) {
            this.socket = socket;

            InputStream tempIn = null;
            OutputStream tempOut = null;

            // Get the input and output streams, using temp objects
            // because member streams are final
            try {
                tempIn = socket.getInputStream();
                tempOut = socket.getOutputStream();
            } catch (IOException e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            input = new DataInputStream(tempIn);
            output = new DataOutputStream(tempOut);
        }

        public void run() {
            socketRunning = true;
            PosLogger.logConfigWithTag(TAG, "BluetoothSocketThread started");

            // Signal the connection was made
            notifyConnected();

            // We'll read and receive data until there's an exception or cancel is called
            while (true) {
                // Messages are framed as a 4-byte big-endian length, then that many bytes of JSON.
                // For example, "{}" is sent as 00 00 00 02 followed by 2 bytes.
                try {
                    int numBytes = input.readInt();
                    byte[] dataBytes = readPayload(numBytes);
                    // Decodes with the platform default charset, which must match the sender's
                    // getBytes().
                    String data = new String(dataBytes, 0, dataBytes.length);
                    AccessoryDisplayCommand command = (AccessoryDisplayCommand) new AccessoryDisplayCommand().fromJson(data);
                    notifyCommandReceived(command);
                } catch (IOException e) {
                    // Any IOException ends the loop. That includes a closed socket, the end of the
                    // stream, or a bad length, and each ends in a disconnected callback.
                    break;
                }
            }

            PosLogger.logConfigWithTag(TAG, "BluetoothSocketThread stopped - socket closed");

            socketRunning = false;

            PosLogger.logConfigWithTag(TAG, "BluetoothSocketThread closed");

            notifyDisconnected();
        }

        /**
         * Reads the given number of bytes from the connected InputStream, growing the
         * buffer as data actually arrives.
         *
         * @param length the number of bytes announced by the remote device
         * @return the bytes read
         * @throws IOException if the length is invalid or the stream ends early
         */
        private byte[] readPayload(int length) throws IOException {
            // A negative length comes from a corrupt or out-of-sync stream. Throwing here ends the
            // connection instead of trying to allocate.
            if (length < 0) {
                throw new IOException("Invalid payload length: " + length);
            }

            // Data is read in chunks of at most 8 KiB, and the initial buffer is capped at 8 KiB.
            // A large announced length therefore grows memory only as bytes actually arrive.
            byte[] chunk = new byte[8192];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
            int remaining = length;
            while (remaining > 0) {
                // read() may return fewer bytes than asked for. The loop continues until all of
                // length has been read.
                int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
                if (read < 0) {
                    throw new EOFException();
                }
                buffer.write(chunk, 0, read);
                remaining -= read;
            }

            return buffer.toByteArray();
        }

        /**
         * Write to the connected OutputStream.
         *
         * @param command The command to send
         */
        public void send(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "Sending accessory command");

            // Encoded with the platform default charset. The length prefix counts bytes, not
            // characters.
            byte[] bytes = command.toJson().getBytes();

            try {
                output.writeInt(bytes.length);
                output.write(bytes, 0, bytes.length);
                // A sent callback means the bytes were flushed to the socket, not that the peer
                // has processed them.
                output.flush();

                notifyCommandSent(command);

                PosLogger.logConfigWithTag(TAG, "Accessory command sent");
            } catch (IOException e) {
                notifyCommandFailed(command);

                PosLogger.logConfigWithTag(TAG, "Accessory command send error");
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }

        /**
         * Closes the socket, ending the connection
         */
        public void cancel() {
            PosLogger.logConfigWithTag(TAG, "Closing BluetoothSocketThread (cancel requested)");

            try {
                socket.close();
            } catch (IOException e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Callbacks                                                                                              - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private void notifyConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    private void notifyConnectionFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionFailed();
            }
        });
    }

    private void notifyCommandSent(final AccessoryDisplayCommand command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCommandSent(command);
            }
        });
    }

    private void notifyCommandFailed(final AccessoryDisplayCommand command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCommandFailed(command);
            }
        });
    }

    private void notifyCommandReceived(final AccessoryDisplayCommand command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCommandReceived(command);
            }
        });
    }

    private void notifyDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected();
            }
        });
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Listener: ConnectionListener                                                                           - */
    /* ---------------------------------------------------------------------------------------------------------- */

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed();

        void onCommandSent(AccessoryDisplayCommand command);

        void onCommandFailed(AccessoryDisplayCommand command);

        void onCommandReceived(AccessoryDisplayCommand command);

        void onDisconnected();
    }
}
