/*
 * Relays payment-terminal events to a PaymentTerminalCallback on the main thread. Each notify
 * method logs through Timber and then posts a Runnable to a Handler bound to the context's main
 * Looper. Callbacks therefore run on that thread in posting order, whichever thread calls notify.
 * notifySendMessage wraps a type and text in a SendMessage response and reuses notifyResponse.
 */
package com.selbetia.pos.tsys;

import android.content.Context;
import android.os.Handler;

import timber.log.Timber;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalEvent;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalCallback;

class TerminalCallbackDispatcher
{
    private static final String TAG = TerminalCallbackDispatcher.class.getName();

    /**
     * May be null; the check runs inside each Runnable at delivery time, so a null listener makes
     * every posted callback a no-op.
     */
    private PaymentTerminalCallback listener;
    private Handler handler;

    TerminalCallbackDispatcher(Context context, PaymentTerminalCallback listener)
    {
        this.listener = listener;
        // Binding to the main Looper here fixes the callback thread for the dispatcher's whole
        // lifetime, and it requires a non-null Context at construction.
        handler = new Handler(context.getMainLooper());
    }

    void notifySendMessage(PaymentTerminalEvent.Type type, final String message)
    {
        Timber.d("callbackOnSendMessage() called with: type = [" + type + "], message = [" + message + "]");
        // Builds a response whose action is SendMessage and attaches a PaymentTerminalEvent
        // carrying the given type and text.
        notifyResponse(new PaymentTerminalResponse(PaymentTerminalAction.SendMessage).setEvent(new PaymentTerminalEvent(type, message)));
    }

    void notifyResponse(final PaymentTerminalResponse paymentTerminalResponse)
    {
        Timber.d("callbackOnResponse() called with: paymentTerminalResponse = [" + paymentTerminalResponse + "]");
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onResponse(paymentTerminalResponse);
                }
            }
        });
    }

    void notifyError(final String message)
    {
        Timber.d("callbackOnError() called with: message = [" + message + "]");
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    // Errors reach the listener through onMessage, with null as the second
                    // argument.
                    listener.onMessage(message, null);
                }
            }
        });
    }

    void notifyCancel(PaymentTerminalAction paymentTerminalAction)
    {
        // Copied into a final local so the anonymous Runnable can capture it.
        final PaymentTerminalAction action = paymentTerminalAction;
        Timber.d("callbackOnCancel() called with: action = [" + action + "]");
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    // A cancel is reported as the action it cancelled, through onAction.
                    listener.onAction(action);
                }
            }
        });
    }

    void notifyInteraction(PaymentTerminalInteraction paymentTerminalInteraction)
    {
        // Final copy for capture by the Runnable, as in notifyCancel.
        final PaymentTerminalInteraction interaction = paymentTerminalInteraction;
        Timber.d("callbackOnInteractionRequest() called with: paymentTerminalInteraction = [" + interaction + "]");
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onInteraction(interaction);
                }
            }
        });
    }
}
