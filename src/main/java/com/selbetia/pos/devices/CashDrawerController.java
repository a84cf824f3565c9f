/*
 * Opens the register's cash drawer through whichever path preferences enable, either the receipt
 * printer or the payment terminal, and reports the outcome through CashDrawerCallbacks.
 * openCashDrawer picks the path, sets the shared opening flag and starts the request. The matching
 * private listener then clears the flag and forwards success or error to the callbacks stored on
 * this instance. The printer path is checked first, so when both preferences are set the terminal
 * is never used.
 */
package com.selbetia.pos.devices;

import android.content.Context;
import android.text.TextUtils;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.PrefHelper;

public class CashDrawerController {

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Variables                                                                                              - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private static final String TAG = CashDrawerController.class.getName();

    /**
     * Static, so one open request in progress blocks every instance until a listener clears it;
     * calls made in the meantime return without invoking any callback.
     */
    private static boolean opening;

    /**
     * Replaced on each accepted call and read by both inner listeners, so results go to the caller
     * of the latest accepted request.
     */
    private CashDrawerCallbacks callbacks;
    private ReceiptPrinter printer;
    private PaymentTerminalListener terminal;

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Constructors                                                                                           - */
    /* ---------------------------------------------------------------------------------------------------------- */

    public CashDrawerController() {
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Service Methods                                                                                        - */
    /* ---------------------------------------------------------------------------------------------------------- */

    public void openCashDrawer(Context context, CashDrawerCallbacks callbacks) {
        // Null arguments throw even while an open is already in progress, because this check runs
        // before the opening test.
        if (context == null || callbacks == null) {
            throw new IllegalArgumentException("Context and/or CashDrawerHelperCallbacks cannot be null");
        }

        if (!opening) {
            this.callbacks = callbacks;

            if (PrefHelper.getBoolean2("register_printer_cashdrawer_enable", false)) {
                // Printer Cash Drawer

                printer = PrinterManager.getRegisterPrinter(context, new PrinterCashDrawerCallbacks());
                // The flag is set only once a printer exists; with no printer the flag stays false
                // and onUnavailable is reported at once, so a later call can try again.
                if (printer != null) {
                    opening = true;

                    // The outcome is reported through PrinterCashDrawerCallbacks, which clear the
                    // flag.
                    printer.flush();
                } else {
                    this.callbacks.onUnavailable();
                }
            } else if (PrefHelper.getBoolean2("terminal_cashdrawer_enable", false)) {
                // Terminal Cash Drawer

                terminal = PaymentTerminalHelper.getTerminal(context, new TerminalCashDrawerCallbacks());
                if (terminal != null) {
                    opening = true;

                    // The terminal's reply arrives through TerminalCashDrawerCallbacks.
                    terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.OpenCashDrawer));
                } else {
                    this.callbacks.onUnavailable();
                }
            } else {
                // When neither preference is enabled, the drawer is reported as unavailable
                // without touching any hardware.
                this.callbacks.onUnavailable();
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Listener: PrinterCashDrawerCallbacks                                                                   - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private class PrinterCashDrawerCallbacks implements ReceiptCallback {
        @Override
        public void onStart2() {
            // N/A
        }

        /**
         * Any status message is treated as a failure: the flag is cleared and onError is reported.
         */
        @Override
        public void onStatus(String message) {
            PosLogger.logConfigWithTag(TAG, "iM3PrinterOnError: " + message);

            opening = false;

            callbacks.onError();
        }

        /**
         * Completion counts as the drawer having opened.
         */
        @Override
        public void onFinish() {
            PosLogger.logConfigWithTag(TAG, "iM3PrinterOnCashDrawerOpen");

            opening = false;

            callbacks.onOpened();
        }
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Listener: TerminalCashDrawerCallbacks                                                                  - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private class TerminalCashDrawerCallbacks extends EmptyPaymentTerminalListener {
        @Override
        public void onInteraction(PaymentTerminalInteraction interaction) {
            // N/A
        }

        /**
         * Any response is taken as success, without inspecting its contents.
         */
        @Override
        public void onResponse(PaymentTerminalResponse response) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnCashDrawerOpened");

            opening = false;

            callbacks.onOpened();
        }

        /**
         * Clears the flag but notifies no callback, so the caller receives nothing for this
         * outcome.
         */
        @Override
        public void onAction(PaymentTerminalAction action) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnCancel: " + action);

            opening = false;
        }

        /**
         * Reports onError before auditing; the details text is recorded only when non-empty, while
         * the message itself goes only to the config log.
         */
        @Override
        public void onMessage(String message, String details) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnError: " + message);

            opening = false;

            callbacks.onError();

            if (!TextUtils.isEmpty(details)) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "iM3TerminalOnError:" + details);
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Listener: CashDrawerCallbacks                                                                          - */
    /* ---------------------------------------------------------------------------------------------------------- */

    public interface CashDrawerCallbacks {
        void onOpened();

        void onError();

        void onUnavailable();
    }
}
