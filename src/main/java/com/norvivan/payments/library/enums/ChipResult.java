package com.norvivan.payments.library.enums;

/**
 * NOT_A_CHIP_TRANSACTION separates input modes other than chip from an actual failure.
 */
public enum ChipResult {

    /**
     * If ICC data transfer was successful
     */
    SUCCESSFUL,

    /**
     * If ICC data transfer failed
     */
    FAILED,

    /**
     * If service is being performed on a input mode that is not a chip transaction
     */
    NOT_A_CHIP_TRANSACTION,

    /**
     * Unknown result
     */
    UNKNOWN
}
