/*
 * Sends sync, restart and shutdown commands to SyncService as Intents carrying extras. When the
 * static service reference is set, an intent goes straight to handleIntent. Otherwise the same
 * intent is used to bind the service with BIND_AUTO_CREATE. This class does not pass the intent
 * used for binding to handleIntent itself.
 */
package com.selbetia.pos.receipt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.services.SyncService;

public class SyncServiceClient {
    /**
     * Read once when the class loads, so MainApplication's instance must already exist the first
     * time this class is used.
     */
    private static final MainApplication application = MainApplication.getInstance();

    private static SyncService syncService;
    private static ServiceConnection syncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the binder is a SyncService.LocalBinder, which means the service
            // runs in the same process.
            syncService = ((SyncService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes the next dispatch bind again instead of calling a
            // disconnected service.
            syncService = null;
        }
    };

    public static void requestSync(RabbitMqHelper.ExchangeEnvironment queue) {
        Intent intent = new Intent(application, SyncService.class);
        intent.putExtra("sync_queue", queue);
        dispatchIntent(intent);
    }

    public static void restartSync(boolean deleteExisting) {
        Intent intent = new Intent(application, SyncService.class);
        intent.putExtra("sync_restart", true);
        intent.putExtra("sync_delete_queue", deleteExisting);
        // The queue always follows the server that is currently selected.
        intent.putExtra("sync_queue", ServerConfig.getSyncEnvironment());
        dispatchIntent(intent);
    }

    public static void shutdownSync(boolean deleteExisting) {
        Intent intent = new Intent(application, SyncService.class);
        intent.putExtra("sync_shutdown", true);
        intent.putExtra("sync_delete_queue", deleteExisting);
        dispatchIntent(intent);
    }

    private static void dispatchIntent(Intent intent) {
        if (syncService != null) {
            syncService.handleIntent(intent);
        } else {
            // Each call made while the service is not connected calls bindService again.
            application.bindService(intent, syncConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
