/*
 * Pairs an InitStatus with a readable message for reporting an error.
 */
package com.norvivan.payments.library.error;

import com.norvivan.payments.library.enums.InitStatus;

public interface ErrorDetails {
    InitStatus getDetails();

    String getMessage();
}
