/*
 * Payment-terminal service that inherits the capability queries, optionally limited by a
 * hardware-id whitelist, and opens terminal sessions. createSession resolves the attributes'
 * device and connection ids to TsysTerminalModel and TsysConnection. It passes these, with host,
 * port, serial number and provider config, to a new TsysTerminalController.
 */
package com.selbetia.pos.tsys;

import android.content.Context;

import com.selbetia.pos.library.domainobjects.PaymentTerminalAttributes;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalCallback;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;
import com.norvivan.payments.library.gateway.type.GatewayType;

import java.security.PublicKey;

public class TsysTerminalProvider extends AbstractTsysCapabilities
{
    public TsysTerminalProvider()
    {
    }

    /**
     * These ids limit only getCodesForDevice and resolveCodes; the no-argument constructor leaves
     * every model available.
     */
    public TsysTerminalProvider(int ... allowedHardwareIds)
    {
        super(allowedHardwareIds);
    }

    @Override
    public PaymentTerminalListener createSession(Context context, PaymentTerminalAttributes attributes, PublicKey publicKey, ProviderConfigDto providerConfig, PaymentTerminalCallback terminalCallback)
    {
        // Either lookup gives null for an unknown id, and that null is passed to the controller
        // unchanged.
        TsysTerminalModel terminalModel = TsysTerminalModel.fromHardwareId(attributes.getDeviceId());
        TsysConnection connection = TsysConnection.fromConnectionId(attributes.getConnectionTypeId());
        // The gateway argument is fixed to GatewayType.PROPAY for every session.
        return new TsysTerminalController(context, terminalModel,
                connection, attributes.getHost(), attributes.getPort(), attributes.getSerialNumber(), providerConfig, GatewayType.PROPAY,
                terminalCallback);
    }
}
