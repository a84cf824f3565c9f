package com.norvivan.payments.library.transaction;

/**
 * The listener an app registers with the TransactionManager for its transactions.
 */
public interface TransactionCallback extends TransactionListener {
}
