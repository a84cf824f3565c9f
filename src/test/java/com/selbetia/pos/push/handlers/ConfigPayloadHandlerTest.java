package com.selbetia.pos.push.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.sync.model.SyncPayload;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** When a config push is applied, kept for later or dropped. */
@RunWith(RobolectricTestRunner.class)
public class ConfigPayloadHandlerTest {

    private static boolean handle(String data, long queuedAt) {
        SyncPayload payload = new SyncPayload();
        payload.setActionType(SyncOperation.ApiUpdate);
        payload.setObjectType(SyncEntityType.TosVersion);
        payload.setData(data);
        payload.setQueueDateTime(new Date(queuedAt));
        return ConfigPayloadHandler.handleConfigPayload(payload);
    }

    @Test
    public void aPushWaitsForAFullSyncAndOneTheSyncCoveredOrUnreadableIsDropped() {
        PrefHelper.setInt("current_tos_version", 1);
        long now = System.currentTimeMillis();

        assertFalse("kept in the queue until a full sync", handle("5", now));

        AuthSettings.setFullSyncComplete(true);
        AuthSettings.updateFullSyncDate();
        assertTrue(handle("5", now - 60_000));            // queued before the last full sync
        assertTrue(handle("five", now + 60_000));         // not a number
        assertEquals(1, PrefHelper.getInt("current_tos_version", -1));
    }
}
