/*
 * Holds the filter values for a transaction search and turns them into a query string in a fixed
 * order: paging, status and type lists, a UTC date range, numeric identifiers, flags and search
 * text. Callers fill the fields through setters, then call toQueryString and append the result to
 * a request path. Only values that are set get written: numbers above zero, non-empty lists,
 * non-null dates, true flags and non-empty text. The first parameter gets a "?" prefix and each
 * later one an "&", so a query with nothing set yields "".
 */
package com.selbetia.pos.library.webservices.query;

import android.net.Uri;
import android.text.TextUtils;

import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionSortType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TransactionQuery {

    /**
     * A cursor or pageSize of zero or below is left out of the query, whereas CursorPagination
     * also writes negative values.
     */
    private int cursor;
    private int pageSize;

    /**
     * Each list element becomes its own repeated array-style parameter; a null or empty list adds
     * nothing.
     */
    private List<TransactionStatusType> transactionStatusTypes;
    private List<TransactionType> transactionTypes;

    /**
     * toQueryString writes these in UTC, whatever the device time zone is.
     */
    private Date startDateTime;
    private Date endDateTime;
    private long transactionBatchNumber;
    private long transactionNumber;
    private int batchOrderNumber;
    private long transactionId;
    private int registerId;
    private int userId;

    private boolean orderAheadFlag;
    private boolean unprintedItemsFlag;

    private List<TransactionRecordStatus> recordStatuses;

    private TransactionSortType sortType;
    private boolean ascendingOrder;
    private boolean descendingOrder;

    private String scannedSearchQuery;
    private long manualSearchQuery;

    public String toQueryString() {
        // A new SimpleDateFormat on each call keeps this non-thread-safe class from being shared
        // between calls. The pattern has a literal T and milliseconds but no zone suffix, so a
        // time of 14:05:09.007 prints as "T14:05:09.007".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        // The "Zulu" ID gives a zero offset, and TimeZone falls back to GMT for IDs it does not
        // know, so either way the times are sent as UTC.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Zulu"));

        StringBuilder builder = new StringBuilder();
        // Example: cursor 0, pageSize 25 and userId 7 give "?pageSize=25&userId=7".
        if (this.cursor > 0) {
            builder.append(separatorFor(builder)).append("cursor=").append(String.valueOf(cursor));
        }
        if (this.pageSize > 0) {
            builder.append(separatorFor(builder)).append("pageSize=").append(String.valueOf(pageSize));
        }
        if (transactionStatusTypes != null && transactionStatusTypes.size() > 0) {
            for (TransactionStatusType transactionStatusType : transactionStatusTypes) {
                // Each status adds its own parameter carrying the enum's key field, so two
                // statuses give two parameters in list order. This name starts with a capital T
                // while "transactionTypes[]=" below does not, and both are sent as written.
                builder.append(separatorFor(builder)).append("TransactionStatusTypes[]=").append(transactionStatusType.key);
            }
        }
        if (transactionTypes != null && transactionTypes.size() > 0) {
            for (TransactionType transactionType : transactionTypes) {
                builder.append(separatorFor(builder)).append("transactionTypes[]=").append(transactionType.key);
            }
        }
        // The start and end bounds are written independently, so either one can be sent alone.
        if (startDateTime != null) {
            builder.append(separatorFor(builder)).append("startDateTime=").append(String.valueOf(dateFormatter.format(startDateTime)));
        }
        if (endDateTime != null) {
            builder.append(separatorFor(builder)).append("endDateTime=").append(String.valueOf(dateFormatter.format(endDateTime)));
        }
        // The identifier fields use zero to mean not set, so a value of zero or below is never
        // sent.
        if (transactionBatchNumber > 0) {
            builder.append(separatorFor(builder)).append("transactionBatchNumber=").append(String.valueOf(transactionBatchNumber));
        }
        if (transactionNumber > 0) {
            builder.append(separatorFor(builder)).append("transactionNumber=").append(String.valueOf(transactionNumber));
        }
        if (batchOrderNumber > 0) {
            builder.append(separatorFor(builder)).append("batchOrderNumber=").append(String.valueOf(batchOrderNumber));
        }
        if (transactionId > 0) {
            builder.append(separatorFor(builder)).append("transactionId=").append(String.valueOf(transactionId));
        }
        if (registerId > 0) {
            builder.append(separatorFor(builder)).append("registerId=").append(String.valueOf(registerId));
        }
        if (userId > 0) {
            builder.append(separatorFor(builder)).append("userId=").append(String.valueOf(userId));
        }
        // Flags are only ever sent as "=true"; a false flag is left out rather than sent as false.
        if (orderAheadFlag) {
            builder.append(separatorFor(builder)).append("orderAheadFlag=true");
        }
        if (unprintedItemsFlag) {
            builder.append(separatorFor(builder)).append("unprintedItemsFlag=true");
        }
        if (!TextUtils.isEmpty(scannedSearchQuery)) {
            // The text is percent-encoded so reserved characters stay within the value.
            builder.append(separatorFor(builder)).append("scannedSearchQuery=").append(Uri.encode(scannedSearchQuery));
        }
        if (manualSearchQuery > 0) {
            builder.append(separatorFor(builder)).append("manualSearchQuery=").append(String.valueOf(manualSearchQuery));
        }

        return builder.toString();
    }

    /**
     * Returns "?" while the builder is still empty and "&" after that, which is why each branch
     * asks for the separator just before appending its own parameter.
     */
    private String separatorFor(StringBuilder builder) {
        return builder.length() > 0 ? "&" : "?";
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<TransactionStatusType> getTransactionStatusTypes() {
        return transactionStatusTypes;
    }

    /**
     * The list is stored by reference, so changes the caller makes to it later show up in the next
     * toQueryString result.
     */
    public void setTransactionStatusTypes(List<TransactionStatusType> transactionStatusTypes) {
        this.transactionStatusTypes = transactionStatusTypes;
    }

    public List<TransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    public void setTransactionTypes(List<TransactionType> transactionTypes) {
        this.transactionTypes = transactionTypes;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    /**
     * The Date is stored as given, so if the caller changes that object later, the next query
     * string changes too.
     */
    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public long getTransactionBatchNumber() {
        return transactionBatchNumber;
    }

    public void setTransactionBatchNumber(long transactionBatchNumber) {
        this.transactionBatchNumber = transactionBatchNumber;
    }

    public long getTransactionNumber() {
        return transactionNumber;
    }

    public int getBatchOrderNumber() {
        return batchOrderNumber;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public int getRegisterId() {
        return registerId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isOrderAheadFlag() {
        return orderAheadFlag;
    }

    public void setOrderAheadFlag(boolean orderAheadFlag) {
        this.orderAheadFlag = orderAheadFlag;
    }

    public boolean isUnprintedItemsFlag() {
        return unprintedItemsFlag;
    }

    public void setUnprintedItemsFlag(boolean unprintedItemsFlag) {
        this.unprintedItemsFlag = unprintedItemsFlag;
    }

    public List<TransactionRecordStatus> getRecordStatuses() {
        return recordStatuses;
    }

    public void setRecordStatuses(List<TransactionRecordStatus> recordStatuses) {
        this.recordStatuses = recordStatuses;
    }

    public TransactionSortType getSortType() {
        return sortType;
    }

    public void setSortType(TransactionSortType sortType) {
        this.sortType = sortType;
    }

    public boolean isAscendingOrder() {
        return ascendingOrder;
    }

    public void setAscendingOrder(boolean ascendingOrder) {
        this.ascendingOrder = ascendingOrder;
    }

    public boolean isDescendingOrder() {
        return descendingOrder;
    }

    public void setDescendingOrder(boolean descendingOrder) {
        this.descendingOrder = descendingOrder;
    }

    public String getScannedSearchQuery() {
        return scannedSearchQuery;
    }

    public void setScannedSearchQuery(String scannedSearchQuery) {
        this.scannedSearchQuery = scannedSearchQuery;
    }

    public long getManualSearchQuery() {
        return manualSearchQuery;
    }

    public void setManualSearchQuery(long manualSearchQuery) {
        this.manualSearchQuery = manualSearchQuery;
    }
}
