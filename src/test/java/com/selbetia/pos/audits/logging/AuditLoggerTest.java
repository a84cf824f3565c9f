/*
 * Tests AuditLogger writing records into the AuditDbHelper database and reading them back in
 * batches. The logger is set up with a plain Application, the table is emptied, and session, user
 * and batch context is set. That context has to be set before logging for it to appear in the
 * records. After three log calls, the test takes a batch of one and decodes its Base64 Body into a
 * JSON record with short keys. It checks the context fields, then deletes that batch and counts
 * what is left.
 */
package com.selbetia.pos.audits.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.constants.enums.AuditSource;
import com.selbetia.pos.audits.domainobjects.AuditBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuditLoggerTest {

    @Test
    public void recordsAreKeptWithTheirContextAndBatchedOldestFirst() {
        AuditLogger.init(RuntimeEnvironment.getApplication(), AuditSource.AndroidECR);
        // The audit database outlives a test within one Robolectric sandbox: start from an empty one.
        AuditDbHelper db = AuditDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // nextBatch(Integer.MAX_VALUE) takes every stored row, and deleting its ids empties the
        // table.
        db.delete(db.nextBatch(Integer.MAX_VALUE).getIds());
        // The ids are all different (11, 33, 44 among them), so each short key in the record can
        // be matched to the value it came from.
        AuditLogger.setSessionInfo(7, 11, "Acme", "Agency", 22, "Main St", 33, "Front");
        AuditLogger.setUserInfo(44, "clerk");
        AuditLogger.setBatchInfo(5001L, 3);

        AuditLogger.logInfo("Tender", AuditEvent.FinancialAudit, 900L, 2L, "Tender added");
        AuditLogger.logDebug("Sync", AuditEvent.Generic, "second");
        AuditLogger.logDebug("Sync", AuditEvent.Generic, "");   // an empty message is not stored

        // Only two rows are stored, because the empty message added none.
        assertEquals(2, db.count());

        // A batch of one holds the oldest record, the Tender message that was logged first.
        AuditBatch batch = db.nextBatch(1);
        assertEquals(1, batch.getCount());
        // The batch message is a JSON array; the Body of its first item is Base64 text that
        // decodes, as UTF-8, to the record's JSON.
        JsonArray message = JsonParser.parseString(batch.getBatchMessage()).getAsJsonArray();
        JsonObject record = JsonParser.parseString(new String(Base64.decode(
                message.get(0).getAsJsonObject().get("Body").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Tender added", record.get("m").getAsString());
        assertEquals(AuditEvent.FinancialAudit.key, record.get("e").getAsInt());
        // logInfo stores the level as 3.
        assertEquals(3, record.get("lv").getAsInt());
        assertEquals(AuditSource.AndroidECR.key, record.get("s").getAsInt());
        assertEquals(11, record.get("a").getAsInt());
        assertEquals(33, record.get("r").getAsInt());
        assertEquals(44, record.get("u").getAsInt());
        assertEquals(5001L, record.get("bn").getAsLong());
        assertEquals(900L, record.get("trn").getAsLong());
        assertTrue(AuditLogger.isInitialized() && AuditLogger.hasBatchContext());

        // Deleting the first batch leaves only the later debug record.
        db.delete(batch.getIds());
        AuditBatch rest = db.nextBatch(50);
        assertEquals(1, rest.getCount());
        assertEquals(1, db.count());
    }
}
