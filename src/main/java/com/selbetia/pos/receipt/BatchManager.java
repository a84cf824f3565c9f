package com.selbetia.pos.receipt;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchDepositDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchTransferDto;
import com.selbetia.pos.library.webservices.transferobjects.NoteDto;
import com.selbetia.pos.ui.activity.OpenBatchActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the batch lifecycle; the current batch's number, local number, open time,
 * starting cash and order counter are kept in preferences, so they survive process restarts.
 */
public class BatchManager {
    @SuppressLint("StaticFieldLeak")
    private static CartDatabaseWriter database;

    /**
     * Lazily creates one shared writer on the application context; the static field holds it for
     * the life of the process.
     */
    private static CartDatabaseWriter getDatabase() {
        if (database == null) {
            database = new CartDatabaseWriter(MainApplication.getInstance());
        }
        return database;
    }

    public static TxDbBatch openBatch(String userName, int userId, BigDecimal startingCash, boolean updatePrimaryCart) {

        // -1 here means no batch has been recorded yet, so the local numbering starts at 10001.
        long lastClosedBatchNumber = getDatabase().getLastBatchNumber();
        int defaultBatchNumber = 10001;
        if (lastClosedBatchNumber != -1) {
            TxDbBatch result = getDatabase().getBatchByNumber(lastClosedBatchNumber);
            if (result != null) {
                // The local number continues from the last batch, e.g. a last batch of 10042 gives
                // 10043; if that batch can't be loaded the default 10001 is used.
                defaultBatchNumber = result.getLocalBatchNumber() + 1;
            }
        }

        TxDbBatch batch = new TxDbBatch();
        // The batch number used as the key everywhere comes from the unique number generator, not
        // from the local sequence.
        batch.setBatchNumber(UniqueNumberGenerator.next());
        batch.setCreationDateTime(new Date());
        batch.setCreationUserId(userId);
        batch.setRevisionDateTime(new Date());
        batch.setRevisionUserId(userId);

        batch.setLocalBatchNumber(defaultBatchNumber);

        batch.setOpenDateTime(new Date());
        batch.setOpenUserId(userId);
        batch.setNotificationType(NotificationType.Ok);
        batch.setStartingCash(startingCash);

        Map<String, String> flavorMap = FlavorUtils.getFlavorMap();
        batch.setMetaData(GsonHelper.toJsonMap(flavorMap));

        // The batch is inserted before the current-batch preferences are written, so the
        // preferences never point at a batch that was not stored.
        getDatabase().insertBatch(batch);
        setCurrentBatchNumber(batch.getBatchNumber());
        setCurrentLocalBatchNumber(batch.getLocalBatchNumber());
        // The stored open time is the creation time, not the separate open time set above.
        setCurrentOpenDateTime(batch.getCreationDateTime().getTime());
        setCurrentStartingCash(batch.getStartingCash());
        // Must run after the preferences are written, because it reads the batch info back through
        // the getters.
        AuditLogger.setBatchInfo(BatchManager.getCurrentBatchNumber(), BatchManager.getCurrentLocalBatchNumber());

        if (updatePrimaryCart) {
            // The primary cart is moved onto the new batch only when asked to and only if one
            // exists or can be loaded.
            if (PrimaryCartManager.getPrimaryCart() != null) {
                PrimaryCartManager.getPrimaryCart().setBatchNumber(getCurrentBatchNumber());
            }
        }

        AuditMessages.logBatchOpened(userName, batch);
        return batch;
    }

    public static TxDbBatch getOpenBatch() {
        return getDatabase().getOpenBatch();
    }

    //
    // "Current Batch Info" helpers
    //

    /**
     * If there is a current batch open, returns the batch number "id" associated with the current endpoint.
     *
     * @return batch number id or -1 if no batch is open
     */
    public static long getCurrentBatchNumber() {
        // -1 is the "no batch open" value; closeBatch writes it back explicitly.
        return PrefHelper.getLong("batch_current_number", -1L);
    }

    private static void setCurrentBatchNumber(long value) {
        PrefHelper.setLong("batch_current_number", value);
    }

    /**
     * If there is a current batch open, returns the "local" batch number associated with the current endpoint.
     *
     * @return local batch number id or -1 if no batch is open
     */
    public static int getCurrentLocalBatchNumber() {
        return PrefHelper.getInt("batch_current_local_number", -1);
    }

    private static void setCurrentLocalBatchNumber(int value) {
        PrefHelper.setInt("batch_current_local_number", value);
    }

    /**
     * If there is a current batch open, returns the opening balance for that batch.
     *
     * @return opening balance or zero if no batch is open
     */
    public static BigDecimal getCurrentStartingCash() {
        // closeBatch stores null here; callers then rely on the preference helper's handling of
        // null to fall back to zero.
        return PrefHelper.getBigDecimal("batch_current_starting_cash", BigDecimal.ZERO);
    }

    private static void setCurrentStartingCash(BigDecimal value) {
        PrefHelper.setBigDecimal("batch_current_starting_cash", value);
    }

    /**
     * If there is a current batch open, returns the date/time the batch was opened.
     *
     * @return long value for the date/time or -1 if no batch is open
     */
    public static long getCurrentOpenDateTime() {
        return PrefHelper.getLong("batch_current_open_datetime", -1L);
    }

    private static void setCurrentOpenDateTime(long value) {
        PrefHelper.setLong("batch_current_open_datetime", value);
    }

    /**
     * Returns the current order number of the batch, advancing it first when next is true.
     *
     * @return order number with the register series prefix, or -1 if none has been assigned in this batch
     */
    public static synchronized int nextOrderNumber(boolean next) {
        // -1 means no order has been numbered in this batch, either never set or removed by
        // clearOrderNumber.
        int value = PrefHelper.getInt("batch_current_order_number", -1);

        // With next false the counter is only read, so -1 comes back unchanged when nothing has
        // been assigned.
        if (!next) {
            return applyRegisterPrefix(value);
        }

        // previous value being set to -1 is a special case and needs to set the first value available
        if (value == -1) {
            value = initialOrderNumber();
        } else if (++value >= 1000) {
            value = initialOrderNumber(); // 1000 Orders per batch, 0-999 or 1-999 per Register Number Series
        }
        // The stored value never has the series prefix; it is added on every read.
        PrefHelper.setInt("batch_current_order_number", value);

        // return the value with '1000's' digit based on this particular register's series
        return applyRegisterPrefix(value);
    }

    /**
     * @return the first order number of a batch: 0 when the register has an order number series, else 1
     */
    private static synchronized int initialOrderNumber() {
        // Without a series numbering starts at 1, so order number 0 never shows up alone.
        return (AppSettings.getRegisterOrderNumberSeries() == -1 ? 1 : 0);
    }

    /**
     * @return the given order number with the register "series" prefix (1xxx, 2xxx)
     */
    private static synchronized int applyRegisterPrefix(int value) {
        if (value != -1) {
            int series = AppSettings.getRegisterOrderNumberSeries();
            if (series != -1) {
                // e.g. series 2 and counter 17 gives 2017; -1 passes through unprefixed so callers
                // can still spot "none".
                value = value + (series * 1000);
            }
        }
        return value;
    }

    /**
     * Clears the previous order number used during an active batch, which resets the order number on the subsequent
     * sale detected in an active batch. (The order number will then start back from the first value available.)
     */
    private static synchronized void clearOrderNumber() {
        PrefHelper.remove("batch_current_order_number");
    }

    public static boolean isBatchOpen(long batchNumber) {
        // Answered from whether the database holds other transactions for the batch.
        return getDatabase().hasOtherTransactions(batchNumber);
    }

    /**
     * A close keeps the batch it closes current until closeBatch resets it: while one is current, a
     * close that is interrupted (the tip-adjust prompt declined) goes on as a retry of that close.
     */
    public static boolean isBatchCloseRetry() {
        return getCurrentBatchNumber() != -1;
    }

    public static boolean hasActionableTransactions(long batchNumber) {
        return getDatabase().hasTransactionsToUpload(batchNumber);
    }

    public static void updateNotificationType(long batchNumber, NotificationType notificationType, int userId) {
        // A failed update is turned into an exception, so callers never continue thinking it was
        // saved.
        boolean success = getDatabase().updateBatchNotificationType(batchNumber, notificationType, userId);
        if (!success) {
            throw new IllegalStateException("updateBatchNotificationType failed");
        }
    }

    // add/update note on batch level
    public static void addNote(long batchNumber, NoteType noteType, String message, Map<String, String> metaData, int userId) {

        TxDbNote note = new TxDbNote();
        note.setNoteNumber(UniqueNumberGenerator.next());
        note.setBatchNumber(batchNumber);

        note.setCreationDateTime(new Date());
        note.setCreationUserId(userId);
        note.setRevisionDateTime(new Date());
        note.setRevisionUserId(userId);

        note.setNoteType(noteType);
        note.setNote(message);

        note.setMetaData(GsonHelper.toJsonMap(metaData));

        // Notes are appended to the existing list and the whole list is written back; with no
        // existing notes the new one becomes the only entry.
        List<TxDbNote> userNotes = getDatabase().getBatchNotes(batchNumber);
        if (userNotes == null) {
            userNotes = new ArrayList<>();
        }
        userNotes.add(note);

        getDatabase().replaceBatchNotes(batchNumber, userNotes, userId);
    }

    /**
     * Removes the batch's notes.
     */
    public static void deleteBatchNotes(long batchNumber, int userId) {
        getDatabase().deleteBatchNotes(batchNumber, userId);
    }

    public static void closeBatch(long batchNumber, Date closeTime, int userId) {
        // Closing is refused while any transaction still needs uploading, so pending sales are not
        // left outside a batch.
        if (getDatabase().hasTransactionsToUpload(batchNumber)) {
            throw new IllegalStateException("Cannot close batch with actionable transactions");
        }

        boolean success = getDatabase().closeBatch(batchNumber, closeTime, userId);
        if (!success) {
            throw new IllegalStateException("closeBatch failed");
        }

        // Preferences are reset only after the database close succeeds; a failure above leaves the
        // batch current.
        setCurrentBatchNumber(-1);
        setCurrentStartingCash(null);
        setCurrentOpenDateTime(-1);
        setCurrentLocalBatchNumber(-1);
        // Clearing the counter makes the first sale of the next batch start from the initial order
        // number.
        clearOrderNumber();
        // Passes the reset values (-1, -1) through to the audit logger.
        AuditLogger.setBatchInfo(BatchManager.getCurrentBatchNumber(), BatchManager.getCurrentLocalBatchNumber());
    }

    //
    // public builders for BatchCloseDtos
    //

    public static BatchCloseDto buildBatchCloseDto(long batchNumber, Date closeDateTime, int userId, List<TxDbBatchTransfer>
            batchTransfers, List<BatchDepositDto> closeBatchDeposits) {
        // The batch must exist; a missing batch fails with a NullPointerException on the next
        // lines.
        TxDbBatch batch = getDatabase().getBatchByNumber(batchNumber);

        BatchCloseDto batchCloseDto = new BatchCloseDto();
        // The open time sent is the creation time, matching what openBatch stores as the current
        // open time.
        batchCloseDto.setOpenDateTime(batch.getCreationDateTime());
        batchCloseDto.setOpenUserId(batch.getOpenUserId());
        batchCloseDto.setCloseDateTime(closeDateTime);
        batchCloseDto.setCloseUserId(userId);
        batchCloseDto.setBatchNumber(batchNumber);
        batchCloseDto.setRegisterId(AppSettings.getRegisterId());
        batchCloseDto.setAccountLocationId(AppSettings.getAccountLocationId());

        batchCloseDto.setStartingCash(batch.getStartingCash());
        batchCloseDto.setBatchLocalNumber(String.valueOf(batch.getLocalBatchNumber()));
        batchCloseDto.setNotificationType(batch.getNotificationType());

        if (batch.getBatchNotes() != null && batch.getBatchNotes().size() != 0) {
            List<NoteDto> noteDtos = new ArrayList<>();
            for (TxDbNote note : batch.getBatchNotes()) {
                NoteDto dto = new NoteDto();
                dto.setNoteNumber(note.getNoteNumber());
                dto.setBatchNumber(note.getBatchNumber());
                dto.setCreationDateTime(note.getCreationDateTime());
                // Every note is stamped with the closing user, not the note's own creator.
                dto.setCreationUserId(userId);
                dto.setNote(note.getNote());
                dto.setNoteType(note.getNoteType());
                dto.setMetaData(note.getMetaData());
                noteDtos.add(dto);
            }
            batchCloseDto.setNotes(noteDtos);
        }

        if (batchTransfers != null && batchTransfers.size() > 0) {
            // No names cache is passed, so display names stay unset on these transfers.
            batchCloseDto.setTransfers(toBatchTransferDtos(batchTransfers, null));
        }

        if (closeBatchDeposits != null && closeBatchDeposits.size() > 0) {
            batchCloseDto.setDeposits(closeBatchDeposits);
        }
        return batchCloseDto;
    }

    public static void showRegisterClosedDialog(android.support.v4.app.FragmentActivity activity) {
        String title = activity.getString(R.string.register_close_closed_dialog_title);
        String msg;
        DeviceType deviceType = AppSettings.getDeviceType();
        if (deviceType == DeviceType.AndroidLite || AppSettings.isTerminalDevice()) {
            msg = activity.getString(R.string.register_close_closed_dialog_message_lite);
        } else {
            msg = activity.getString(R.string.register_close_closed_dialog_message);
        }

        DialogHelper.showTitledAlertWithButton(activity, title, msg, activity.getString(R.string.ok), null);
    }

    public static void openOpenBatchScreen(android.support.v4.app.FragmentActivity activity, LaunchButton buttonType) {
        Intent intent = new Intent(activity, OpenBatchActivity.class);
        intent.putExtra("register_main_mode", buttonType);
        // 216 is the request code the calling activity sees in its result callback.
        activity.startActivityForResult(intent, 216);
    }

    // Batch Transfers

    static public void addBatchTransfer(TxDbBatchTransfer transfer) {
        getDatabase().insertBatchTransfer(transfer);
    }

    /**
     * Built from the current-batch preferences rather than the database, so it describes whatever
     * batch is recorded as open.
     */
    public static BatchCloseDto buildCurrentBatchCloseDto(List<BatchDepositDto> batchDeposits,
                                                          List<TxDbBatchTransfer> batchTransfer, Map<Integer, String> namesCache,
                                                          String emailAddress) {
        BatchCloseDto dto = new BatchCloseDto();

        dto.setRegisterId(AppSettings.getRegisterId());
        dto.setRegisterName(AppSettings.getRegisterName());
        dto.setAccountLocationId(AppSettings.getAccountLocationId());
        dto.setAccountLocationName(AppSettings.getLocationName());
        dto.setStartingCash(getCurrentStartingCash());

        dto.setBatchNumber(getCurrentBatchNumber());
        dto.setBatchLocalNumber(String.valueOf(getCurrentLocalBatchNumber()));

        dto.setEmailAddress(emailAddress);
        dto.setDeposits(batchDeposits);
        // batchTransfer must not be null here; toBatchTransferDtos iterates it directly.
        dto.setTransfers(toBatchTransferDtos(batchTransfer, namesCache));
        return dto;
    }

    public static List<BatchTransferDto> toBatchTransferDtos(List<TxDbBatchTransfer> dbTransfers,
                                                             Map<Integer, String> namesCache) {
        List<BatchTransferDto> transferDtos = new ArrayList<>();
        // A null list throws; an empty list gives an empty result.
        for (TxDbBatchTransfer transfer : dbTransfers) {
            BatchTransferDto dto = new BatchTransferDto(transfer);
            if (namesCache != null) {
                // Ids missing from the cache leave the display names null.
                dto.setUserDisplayName(namesCache.get(transfer.getCreationUserId()));
                dto.setPaidUserDisplayName(namesCache.get(transfer.getPaidUserId()));
            }
            transferDtos.add(dto);
        }
        return transferDtos;
    }
}
