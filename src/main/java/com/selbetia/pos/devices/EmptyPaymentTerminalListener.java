/*
 * Implements PaymentTerminalCallback with empty bodies, so responses, actions, messages and
 * interactions from a payment terminal are all received and discarded.
 */
package com.selbetia.pos.devices;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalCallback;

/**
 * Payment terminal callback that ignores every event.
 */
public class EmptyPaymentTerminalListener implements PaymentTerminalCallback
{
    @Override
    public void onResponse(PaymentTerminalResponse response)
    {
        
    }

    @Override
    public void onAction(PaymentTerminalAction action)
    {
        
    }

    /**
     * Marked deprecated here as well; like the other callbacks it ignores both of its arguments.
     */
    @Override
    @Deprecated
    public void onMessage(String content, String message)
    {

    }


    @Override
    public void onInteraction(PaymentTerminalInteraction interaction)
    {
        
    }
}
