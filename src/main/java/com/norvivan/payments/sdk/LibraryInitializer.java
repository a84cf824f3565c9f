/*
 * Accepts only the ProPay and Transit gateways and hands a configuration built for the terminal
 * model and gateway to the inherited loader. It then exposes the inherited AID lists and
 * action-code map unchanged.
 */
package com.norvivan.payments.sdk;

import android.content.Context;

import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.domain.AidConfiguration;
import com.norvivan.payments.library.domain.TerminalActionCodes;
import com.norvivan.payments.library.gateway.type.GatewayType;
import com.norvivan.payments.library.terminal.LoadCallback;

import java.util.List;
import java.util.Map;

class LibraryInitializer extends BaseLibraryInitializer
{
    @Override
    public void load(Context context, TerminalModel terminalModel, GatewayType gatewayType, final LoadCallback callback)
    {
        // The callback is stored before the gateway check, so it is already set when a rejected
        // request reports its error.
        this.callback = callback;

        // Any other gateway type is rejected through onError, and the method returns without
        // building or loading a configuration.
        if( gatewayType != GatewayType.PROPAY && gatewayType != GatewayType.TRANSIT )
        {
            callback.onError( "Invalid gateway type. GatewayType=[" + gatewayType.name() + "]." );
            return;
        }

        // The application context is passed to loading rather than the caller's context.
        loadConfig( context.getApplicationContext(), buildConfig( terminalModel, gatewayType ) );
    }

    @Override
    public List<AidConfiguration> getAidConfigurations()
    {
        return aids;
    }

    @Override
    public List<AidConfiguration> getSupportedAids()
    {
        return supportedAids;
    }

    @Override
    public Map<String, TerminalActionCodes> getActionCodes()
    {
        return actionCodes;
    }
}
