/*
 * Runs a foreground service that keeps a Bluetooth link to an accessory display, acting as server
 * or client, and relays commands between that link and one bound CommandListener. A binding caller
 * gets a ServiceBinder, whose startServer or startClient creates or reuses the
 * BluetoothConnectionManager and records the listener and mode. Each start, stop and send call on
 * the manager goes through queueOperation, which runs the calls one at a time in FIFO order on
 * AsyncTask threads. Connection callbacks either restart the same mode after one second while in
 * foreground, or stop the service once leaveForeground has been called.
 */
package com.selbetia.pos.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.devices.BluetoothConnectionManager;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccessoryDisplayService extends Service {

	private static final String logTag = AccessoryDisplayService.class.getName();

	// Interface for callbacks
	public interface CommandListener {
		void onConnected();
		void onCommandSent(AccessoryDisplayCommand command);
		void onDisconnected();
		void onCommandSendFailed(AccessoryDisplayCommand command);
		/**
		 * onCommandReceived is posted to the main thread once the service is bound; the other
		 * callbacks are forwarded directly from BluetoothHelperCallback.
		 */
		void onCommandReceived(AccessoryDisplayCommand command);
	}

	@SuppressWarnings("FieldCanBeLocal")
	private Notification notification;

    private BluetoothConnectionManager bluetoothHelper;
	/**
	 * Decides which side the restart logic relaunches after a failure or disconnect; set by the
	 * binder's startServer or startClient.
	 */
	private boolean isClientMode;
	private CommandListener listener;
	/**
	 * True from setupNotification until leaveForeground. While it is true, lost connections are
	 * retried; afterwards they stop the service, and unbinding shuts the manager down.
	 */
	private boolean inForeground;
	/**
	 * Set by the binder's start methods and cleared in onUnbind; dispatchReceivedCommand waits on
	 * it from a separate thread.
	 */
	private boolean bound;

	/**
	 * FIFO of operations waiting to run; entries are added and removed only inside the
	 * synchronized nextOperation.
	 */
	private final List<Runnable> pendingOperations = new ArrayList<>();
	/**
	 * True while a processQueue chain is active, so only one chain drains the list at a time.
	 */
	private final AtomicBoolean operationRunning = new AtomicBoolean(false);

	@Override
	public void onCreate() {
		super.onCreate();

		PosLogger.logConfigWithTag(logTag, "onCreate");

		setupNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		PosLogger.logConfigWithTag(logTag, "onStartCommand");

		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		PosLogger.logConfigWithTag(logTag, "onBind");

		// Return binder for communications
		return new ServiceBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {

		PosLogger.logConfigWithTag(logTag, "onUnbind");

		bound = false;
		
		// Shut down the helper if not in foreground
		if (!inForeground) {
			// The stop is queued behind any pending start or send, so it runs after them.
			queueOperation(new Runnable() {
				@Override
				public void run() {
					bluetoothHelper.stop();
				}
			}, "shutdown");
		}

		// Allow rebind
		return true;
	}

	@Override
	public void onRebind(Intent intent) {

		PosLogger.logConfigWithTag(logTag, "onRebind");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		PosLogger.logConfigWithTag(logTag, "onDestroy");
	}

	private void setupNotification() {
		final Resources res = getResources();
		
		final PendingIntent pi = null;  // Do nothing if the user clicks the notification
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
		        .setTicker(res.getString(R.string.notification_accessorydisplayservice_ticker))
		        .setContentTitle(res.getString(R.string.notification_accessorydisplayservice_content_title))
		        .setContentText(res.getString(R.string.notification_accessorydisplayservice_content_text))
				.setOngoing(true)
				.setContentIntent(pi);
		
		notification = notificationBuilder.build();
		inForeground = true;
		
		// Posts the ongoing notification and moves the service to the foreground; leaveForeground
		// reverses both.
		startForeground(2, notification);
	}

	public class ServiceBinder extends Binder {

		/**
		 * An existing manager is reused, and startServer is queued only when neither its server
		 * nor its socket is running, so a repeated bind does not start a second server. The first
		 * call builds the manager in server mode. Listener, mode and bound are set at once, before
		 * the queued start runs.
		 */
		public AccessoryDisplayService startServer(CommandListener listener) {

			if (bluetoothHelper != null) {
				if (!bluetoothHelper.isServerRunning() && !bluetoothHelper.isSocketRunning()) {
					// Nothing running - start server
					queueOperation(new Runnable() {
						@Override
						public void run() {
							bluetoothHelper.startServer();
						}
					}, "startServer");
				}
			} else {
				// Create helper
				bluetoothHelper = new BluetoothConnectionManager(MainApplication.getInstance(), new BluetoothHelperCallback());
				queueOperation(new Runnable() {
					@Override
					public void run() {
						bluetoothHelper.startServer();
					}
				}, "startServer");
			}

			// Set Listener
			AccessoryDisplayService.this.listener = listener;

			// Set mode
			isClientMode = false;

			// Set bound
			bound = true;

			return AccessoryDisplayService.this;
		}

		/**
		 * Works like startServer, but in client mode. The mac is used only when the manager is
		 * first created, so a later call with a different mac keeps the original address.
		 */
		public AccessoryDisplayService startClient(String mac, CommandListener listener) {

			if (bluetoothHelper != null) {
				if (!bluetoothHelper.isClientRunning() && !bluetoothHelper.isSocketRunning()) {
					// Nothing running - start client
					queueOperation(new Runnable() {
						@Override
						public void run() {
							bluetoothHelper.startClient();
						}
					}, "startClient");
				}
			} else {
				// Create helper
				bluetoothHelper = new BluetoothConnectionManager(MainApplication.getInstance(), mac, new BluetoothHelperCallback());
				queueOperation(new Runnable() {
					@Override
					public void run() {
						bluetoothHelper.startClient();
					}
				}, "startClient");
			}

			// Set Listener
			AccessoryDisplayService.this.listener = listener;

			// Set mode
			isClientMode = true;

			// Set bound
			bound = true;

			return AccessoryDisplayService.this;
		}
	}

	public boolean isConnected() {
		// Reads the manager directly rather than through the queue, so it reflects the state at
		// call time even while operations are pending. A start method must have created the
		// manager first.
		if (bluetoothHelper.isSocketRunning()) {
			return true;
		} else {
			return false;
		}
	}

	public void sendCommand(final AccessoryDisplayCommand command) {
		// Queued, so the send never overlaps a start or stop on the manager.
		queueOperation(new Runnable() {
			@Override
			public void run() {
				bluetoothHelper.sendCommand(command);
			}
		}, "sendCommand");
	}

	/**
	 * After this, a failed or dropped connection stops the service instead of retrying, and
	 * onUnbind queues a shutdown of the manager.
	 */
	public void leaveForeground() {
		inForeground = false;
		stopForeground(true);
	}

	// BluetoothHelper CONNECT Listener
	private class BluetoothHelperCallback implements BluetoothConnectionManager.ConnectionListener {

		@Override
		public void onConnected() {

			PosLogger.logConfigWithTag(logTag, "BluetoothHelperOnConnect");

			listener.onConnected();
		}

		@Override
		public void onConnectionFailed() {

			PosLogger.logConfigWithTag(logTag, "BluetoothHelperOnConnectError");

			// In foreground the same mode is retried after 1000 ms. For example, a client whose
			// connection fails is restarted with startClient one second later, and again after
			// each further failure.
			if (inForeground) {
				if (isClientMode) {
					// Client mode
					PosLogger.logConfigWithTag(logTag, "Restarting client...");

					// Wait 1 second and then restart
					startAfterDelay(true, 1000l);
				} else {
					// Server mode
					PosLogger.logConfigWithTag(logTag, "Restarting server...");

					// Wait 1 second and then restart
					startAfterDelay(false, 1000l);
				}
			} else {
				PosLogger.logConfigWithTag(logTag, "Service not in foreground - stopping");
				stopSelf();
			}
		}

		@Override
		public void onCommandSent(AccessoryDisplayCommand command) {

			PosLogger.logConfigWithTag(logTag, "BluetoothHelperOnSendCommand: " + command.getCommandType().name());

			listener.onCommandSent(command);
		}

		@Override
		public void onCommandFailed(AccessoryDisplayCommand command) {

			PosLogger.logConfigWithTag(logTag, "BluetoothHelperOnSendCommandError: " + command.getCommandType().name());

			listener.onCommandSendFailed(command);
		}

		@Override
		public void onCommandReceived(AccessoryDisplayCommand command) {

			PosLogger.logConfigWithTag(logTag, "BluetoothHelperOnReceiveCommand: " + command.getCommandType().name());

			// Routed through dispatchReceivedCommand rather than calling the listener directly, so
			// commands that arrive while unbound wait for a bind.
			dispatchReceivedCommand(command);
		}

		@Override
		public void onDisconnected() {

			PosLogger.logConfigWithTag(logTag, "BluetoothHelperOnDisconnect");

			// The listener hears of the disconnect before the retry or stop decision below.
			listener.onDisconnected();

			if (inForeground) {
				if (isClientMode) {
					// Client mode
					PosLogger.logConfigWithTag(logTag, "Restarting client...");

					// Wait 1 second and then restart
					startAfterDelay(true, 1000l);
				} else {
					// Server mode
					PosLogger.logConfigWithTag(logTag, "Restarting server...");

					// Wait 1 second and then restart
					startAfterDelay(false, 1000l);
				}
			} else {
				PosLogger.logConfigWithTag(logTag, "Service not in foreground - stopping");
				stopSelf();
			}
		}

	}

	/**
	 * A new thread is started for each received command, so the wait never blocks the caller.
	 * Several commands received while unbound may be posted in any order once bound becomes true.
	 */
	private void dispatchReceivedCommand(final AccessoryDisplayCommand command) {

		// Start a new thread to wait until bound
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Wait until we are bound
				while (!bound) { }

				// We are bound - dispatch callback on main thread
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onCommandReceived(command);
					}
				});
			}
		}).start();
	}

	/**
	 * Sleeps off the main thread, then onPostExecute queues the start so it is serialized with
	 * other operations. An interrupted sleep is logged, and the start is still queued early.
	 */
	private void startAfterDelay(final boolean client, final long delay) {

		// Create a delay task
		final AsyncTask<Void, Void, Void> query = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// A delay of 0 or less skips the sleep.
				if (delay > 0l) {
					try {
						// Wait for delay
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						PosLogger.logException(e);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void vo) {

				if (client) {
					// Start client
					queueOperation(new Runnable() {
						@Override
						public void run() {
							bluetoothHelper.startClient();
						}
					}, "startClient");
				} else {
					// Start server
					queueOperation(new Runnable() {
						@Override
						public void run() {
							bluetoothHelper.startServer();
						}
					}, "startServer");
				}
			}
		};

		query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// This is a queuing system to ensure that only one operation is run at a time, each on an async task
	private void queueOperation(Runnable operation, String debugName) {

		PosLogger.logConfigWithTag(logTag, "Queueing DB Operation: " + debugName);

		// The item is added before the flag check. compareAndSet lets only the caller that flips
		// the flag from false to true start draining; other callers leave their item for the
		// running chain.
		nextOperation(operation);
		if (operationRunning.compareAndSet(false, true)) {
			processQueue();
		}
	}

	/**
	 * A non-null argument appends it and returns null; a null argument pops and returns the head.
	 * Calling it with null on an empty list throws from get(0), so processQueue checks the size
	 * first.
	 */
	private synchronized Runnable nextOperation(Runnable nextRunnable) {

		Runnable poppedRunnable = null;

		if (nextRunnable != null) {
			// Add new runnable to list of pending ones
			pendingOperations.add(nextRunnable);
		} else {
			// Pop first operation off the queue and return it
			poppedRunnable = pendingOperations.get(0);
			pendingOperations.remove(0);
		}

		return poppedRunnable;
	}

	/**
	 * Each pass pops one operation and runs it in doInBackground, and onPostExecute then calls
	 * processQueue again. The next operation therefore starts only after the previous one
	 * finished; for example, a queued startServer followed by sendCommand run strictly in that
	 * order.
	 */
	private void processQueue() {

		if (pendingOperations.size() > 0) {
			// Create async task
			final Runnable nextRunnable = nextOperation(null);
			if (nextRunnable != null) {
				final AsyncTask<Void, Void, Void> dbOperation = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// Run the queued operation
						nextRunnable.run();

						return null;
					}

					@Override
					protected void onPostExecute(Void vo) {

						// Operation is complete, process the next item in the queue
						processQueue();
					}
				};

				// Run task on thread pool executor
				dbOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				throw new IllegalStateException("nextRunnable is null");
			}
		} else {
			// With the list empty the chain ends, and clearing the flag lets the next
			// queueOperation start a new one.
			operationRunning.set(false);
		}
	}

}
