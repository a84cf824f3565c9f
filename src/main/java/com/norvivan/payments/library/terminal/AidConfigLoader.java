/*
 * Loads AID configuration for a terminal model and gateway type, and reports success or an error
 * string through LoadCallback. The getters expose AidConfiguration lists and a map of
 * TerminalActionCodes keyed by string.
 */
package com.norvivan.payments.library.terminal;

import android.content.Context;

import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.domain.AidConfiguration;
import com.norvivan.payments.library.domain.TerminalActionCodes;
import com.norvivan.payments.library.gateway.type.GatewayType;

import java.util.List;
import java.util.Map;

public interface AidConfigLoader {
    void load(Context context, TerminalModel terminalType, GatewayType type, LoadCallback callback);

    List<AidConfiguration> getAidConfigurations();

    List<AidConfiguration> getSupportedAids();

    Map<String, TerminalActionCodes> getActionCodes();
}
