/*
 * Maps payment terminal events and actions to an immutable set of Android resource ids for an
 * icon, a color, a title and an optional message. Callers use displayForEvent while the terminal
 * reports progress and displayForAction for actions such as voids, refunds and prompts, and the
 * title helpers for manual entry, initializing and error states. Some choices read
 * PaymentTerminalHelper at call time, so the same event can map to different resources depending
 * on the connection type and cancel support. A resource id of 0 means nothing of that kind is
 * given.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalError;
import com.selbetia.pos.library.domainobjects.PaymentTerminalEvent;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.tmobile.pospro.R;

public final class TerminalDisplay
{

    private static final String TAG = TerminalDisplay.class.getSimpleName();

    /**
     * Resource ids are public and final; a value of 0 means no resource for that field.
     */
    public final int iconRes;
    public final int colorRes;
    public final int titleRes;
    public final int messageRes;

    /**
     * Leaves the message id at 0, so such displays carry no message text.
     */
    private TerminalDisplay( int iconRes, int colorRes, int titleRes )
    {
        this( iconRes, colorRes, titleRes, 0 );
    }

    private TerminalDisplay( int iconRes, int colorRes, int titleRes, int messageRes )
    {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * Builds a new display on each call; event types not listed fall through to the default and
     * get all ids set to 0.
     */
    public static TerminalDisplay displayForEvent( PaymentTerminalEvent.Type type )
    {
        switch ( type )
        {
            case CONFIGURING:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_configuring_gears, R.color.color_light_blue, R.string.payment_method_terminal_flow_configuring );
            case CONNECTING:
                // The icon follows the terminal's current connection: a Bluetooth icon for
                // Bluetooth links, a network icon for anything else.
                ConnectionType connectionType = PaymentTerminalHelper.getTerminalConnectionType();
                int icon = ConnectionType.Bluetooth == connectionType ? R.drawable.ic_terminal_flow_bluetooth : R.drawable.ic_terminal_flow_connecting_network;
                return new TerminalDisplay( icon, R.color.color_light_blue, R.string.payment_method_terminal_flow_connecting );
            // Swipe, tap, insert and processing all share the same processing display with no
            // color.
            case CARD_SWIPED:
            case CARD_TAPPED:
            case CARD_INSERTED:
            case PROCESSING:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_bank_processing, 0, R.string.payment_method_terminal_flow_processing );
            case ENTER_CARD_INFO:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_credit_card, R.color.color_light_blue, R.string.payment_method_terminal_flow_interaction_required, R.string.payment_method_terminal_flow_enter_card_info_message );
            case READY_FOR_TRANSACTION:
                // The title depends on whether the terminal supports cancelling, through
                // getReadyTitle.
                return new TerminalDisplay( R.drawable.ic_terminal_flow_present_card, R.color.color_light_blue, getReadyTitle() );
            case REMOVE_CARD:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_present_card, R.color.color_mint, R.string.payment_method_terminal_flow_remove_card );
            case INSERT_CARD_INSTEAD:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_present_card, R.color.color_scarlet, R.string.payment_method_terminal_flow_insert_card_instead );
            case FALLBACK_SWIPE:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_present_card, R.color.color_scarlet, R.string.payment_method_terminal_flow_swipe_card_instead );
            case CARD_READ_ERROR:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_present_card, R.color.color_scarlet, R.string.payment_method_terminal_flow_card_read_error );
            case CONTACTLESS_FAILED:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_present_card, R.color.color_scarlet, R.string.payment_method_terminal_flow_contactless_failed );
            case CARD_EXPIRED:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_credit_card, R.color.color_scarlet, R.string.payment_method_terminal_flow_card_expired );
            case ENTER_PIN:
                return new TerminalDisplay( R.drawable.ic_terminal_flow_bank_processing, 0, R.string.payment_method_terminal_flow_enter_pin );
            default:
                return new TerminalDisplay( 0, 0, 0 );
        }
    }

    /**
     * Returns true for exactly the eight actions that get their own branch in displayForAction;
     * any other action, or null, gives false.
     */
    public static boolean isPromptAction( PaymentTerminalAction action )
    {
        return action == PaymentTerminalAction.Void || action == PaymentTerminalAction.Refund
                || action == PaymentTerminalAction.Capture || action == PaymentTerminalAction.CloseBatch
                || action == PaymentTerminalAction.PromptLoyalty || action == PaymentTerminalAction.PromptTip
                || action == PaymentTerminalAction.PromptSignature || action == PaymentTerminalAction.PromptEmail;
    }

    /**
     * Only processing and ready-for-transaction count as busy; a null type compares as false.
     */
    public static boolean isBusyEvent( PaymentTerminalEvent.Type eventType )
    {
        return PaymentTerminalEvent.Type.PROCESSING == eventType || PaymentTerminalEvent.Type.READY_FOR_TRANSACTION == eventType;
    }

    /**
     * Starts from a processing title, credit card icon, scarlet color and no message, and each
     * case overrides parts; only Void and Refund keep scarlet, PromptSignature has no color, and
     * all others, default included, turn light blue.
     */
    public static TerminalDisplay displayForAction( PaymentTerminalAction action, PaymentTerminalEvent event )
    {
        int title = R.string.payment_method_dialog_terminal_payment_processing;
        int message = 0;
        int icon = R.drawable.ic_terminal_flow_credit_card;
        int color = R.color.color_scarlet;
        switch ( action )
        {
            case Void:
                title = R.string.payment_method_dialog_terminal_voiding;
                message = R.string.payment_method_dialog_terminal_voiding_message;
                // A null event keeps the plain message; only a ready-for-transaction event
                // switches to the swipe or insert wording.
                if ( event != null && event.getType() == PaymentTerminalEvent.Type.READY_FOR_TRANSACTION )
                {
                    message = R.string.payment_method_dialog_terminal_voiding_please_swipe_insert;
                }
                break;
            case Refund:
                title = R.string.payment_method_dialog_terminal_refunding;
                message = R.string.payment_method_dialog_terminal_refunding_message;
                // For example a Refund with a ready-for-transaction event yields the refunding
                // title, the swipe or insert message, the credit card icon and scarlet.
                if ( event != null && event.getType() == PaymentTerminalEvent.Type.READY_FOR_TRANSACTION )
                {
                    message = R.string.payment_method_dialog_terminal_refunding_please_swipe_insert;
                }
                break;
            case Capture:
                title = R.string.payment_method_dialog_terminal_capture;
                color = R.color.color_light_blue;
                break;
            case CloseBatch:
                title = R.string.payment_method_dialog_terminal_closingbatch;
                color = R.color.color_light_blue;
                break;
            case PromptLoyalty:
                title = R.string.payment_method_dialog_terminal_loyalty;
                color = R.color.color_light_blue;
                break;
            case PromptTip:
                title = R.string.payment_method_dialog_terminal_tip;
                color = R.color.color_light_blue;
                break;
            case PromptSignature:
                title = R.string.payment_method_dialog_terminal_signature;
                // The only action that replaces the credit card icon.
                icon = R.drawable.ic_terminal_flow_signature;
                color = 0;
                break;
            case PromptEmail:
                title = R.string.payment_method_dialog_terminal_email;
                color = R.color.color_light_blue;
                break;
            default:
                color = R.color.color_light_blue;
                break;
        }

        return new TerminalDisplay( icon, color, title, message );
    }

    /**
     * For the Manual tender method, picks the in-app card entry title when the helper reports that
     * app manual entry is supported and the terminal manual entry title otherwise; every other
     * method gets the initializing title.
     */
    public static int getManualEntryTitle( TenderMethod tenderMethod )
    {
        return TenderMethod.Manual == tenderMethod ? ( PaymentTerminalHelper.isAppManualEntrySupported() ? R.string.payment_method_dialog_processing_manual_entry_card_info : R.string.payment_method_dialog_terminal_manual_entry ) : getInitializingTitle();
    }

    /**
     * The error must carry an event, since its type is read without a null check; only
     * communication errors get their own title.
     */
    public static int getErrorTitle( PaymentTerminalError error )
    {
        switch ( error.getEvent().getType() )
        {
            case COMMUNICATION_ERROR:
                return R.string.payment_method_terminal_flow_terminal_comm_error;
            default:
                return R.string.payment_method_terminal_flow_terminal_error;
        }
    }

    private static int getInitializingTitle()
    {
        return R.string.payment_method_terminal_flow_initializing;
    }

    /**
     * Chooses the ready title with or without the cancel wording, based on the helper's cancel
     * support at call time.
     */
    private static int getReadyTitle()
    {
        return PaymentTerminalHelper.isCancelSupported() ? R.string.payment_method_dialog_terminal_ready_for_transaction : R.string.payment_method_dialog_terminal_ready_for_transaction_no_cancel;
    }
}
