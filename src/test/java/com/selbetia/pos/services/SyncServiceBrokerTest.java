package com.selbetia.pos.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.RabbitMqHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.time.Duration;

/**
 * A push message published to the real RabbitMQ broker on localhost (Debian's rabbitmq-server, guest/guest, which
 * .ci/run starts) is consumed by SyncService, queued in sync.db and handled: a terms-of-service version update.
 * Without the broker this test fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceBrokerTest {

    private static final String BROKER = "amqp://guest:guest@localhost:5672";

    @Test
    public void aTosVersionPushFromTheBrokerIsConsumedAndApplied() throws Exception {
        AndroidKeyStoreStandIn.install();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        PrefHelper.setInt("account_id", 1);
        AppSettings.setAccountLocationId(10);
        AppSettings.setRegisterId(100);
        PrefHelper.setStringMaybeEncrypted("cloud_amqp_connection", BROKER, true);
        PrefHelper.setInt("current_tos_version", 1);
        AuthSettings.setFullSyncComplete(true);   // config pushes wait for a full sync
        AuthSettings.updateFullSyncDate();

        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        service.handleIntent(new Intent().putExtra("sync_queue", RabbitMqHelper.ExchangeEnvironment.Test));

        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(BROKER);
        try (Connection connection = factory.newConnection("sync-service-test")) {
            Channel channel = connection.createChannel();
            // The register's queue, declared as the service declares it; the service consumes from it once connected.
            String queue = channel.queueDeclare("TEST.RQ.100", true, false, false, null).getQueue();
            long end = System.currentTimeMillis() + 60_000;
            while (channel.consumerCount(queue) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            // From another register, to the account's exchange, which fans out to the location's and on to the queue.
            String payload = "{\"ActionType\":900002,\"ObjectType\":1007,\"AccountLocationId\":10,\"RegisterId\":101,\"Guid\":\"g-1\",\"Data\":\"7\"}";
            channel.basicPublish("TEST.AE.1", "", null, RabbitMqHelper.gzipToBytes(payload));

            while (PrefHelper.getInt("current_tos_version", 1) != 7 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(7, PrefHelper.getInt("current_tos_version", 1));
        } finally {
            PrefHelper.remove("cloud_amqp_connection");   // no reconnect after the shutdown
            Security.removeProvider("AndroidKeyStore");   // other tests run without a key store, as before
            service.handleIntent(new Intent().putExtra("sync_shutdown", true));
            // Let the teardown and its callbacks end before the next test.
            for (int i = 0; i < 50 && RabbitMqHelper.getConnection() != null; i++) {
                Thread.sleep(100);
            }
            Thread.sleep(1500);
        }
    }
}
