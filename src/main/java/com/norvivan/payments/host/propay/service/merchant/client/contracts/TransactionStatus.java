package com.norvivan.payments.host.propay.service.merchant.client.contracts;

/**
 * A transaction's status at ProPay. The value is what the local store and parcels keep, so
 * existing values must not be renumbered.
 */
public enum TransactionStatus {
    PROPAY_STATUS_UNKNOWN(0),
    PROPAY_STATUS_COMPLETED(1),
    PROPAY_STATUS_PENDING(2),
    PROPAY_STATUS_DECLINED(3),
    PROPAY_STATUS_VOID_REFUND(4),
    PROPAY_STATUS_P2P(5);

    public final int value;

    TransactionStatus(int value) {
        this.value = value;
    }

    /**
     * The status stored under that value; PROPAY_STATUS_UNKNOWN for a value no status has.
     */
    public static TransactionStatus parse(int value) {
        for (TransactionStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return PROPAY_STATUS_UNKNOWN;
    }
}
