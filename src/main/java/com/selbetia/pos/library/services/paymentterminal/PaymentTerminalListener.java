/*
 * Returned by PaymentTerminalService.createSession; it sends requests and interaction results and
 * reports whether it is busy.
 */
package com.selbetia.pos.library.services.paymentterminal;

import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;

public interface PaymentTerminalListener {
	boolean isBusy();
	void sendRequest(PaymentTerminalRequest request);
	void sendInteractionResult(PaymentTerminalInteraction interaction);
}
