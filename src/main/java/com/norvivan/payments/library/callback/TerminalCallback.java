/*
 * Callback with two receivers: one takes TerminalInfo details, the other takes ErrorDetails when
 * something fails.
 */
package com.norvivan.payments.library.callback;

import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.error.ErrorDetails;

public interface TerminalCallback {

    void setTerminalInfo(TerminalInfo info);
    void onError(ErrorDetails errorDetails);
}
