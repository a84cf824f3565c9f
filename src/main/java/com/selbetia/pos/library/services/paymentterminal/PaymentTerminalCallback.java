/*
 * Passed to PaymentTerminalService.createSession to receive terminal actions, interactions and
 * responses; the deprecated onMessage takes plain type and message strings.
 */
package com.selbetia.pos.library.services.paymentterminal;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;

public interface PaymentTerminalCallback {
	void onAction(PaymentTerminalAction actionType);
	void onInteraction(PaymentTerminalInteraction interaction);
	void onResponse(PaymentTerminalResponse paymentTerminalResponse);
	@Deprecated
	void onMessage(String type, String message);
}
