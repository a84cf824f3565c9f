/*
 * Builds the ProPay controller for the gateway layer once it has checked that the configuration
 * holds a non-empty username, password and PIN. It reports PROPAY as its only gateway type and
 * accepts every terminal model.
 */
package com.norvivan.payments.host.propay;

import com.norvivan.payments.library.domain.GatewayConfiguration;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.error.GatewayException;
import com.norvivan.payments.library.gateway.GatewayFactory;
import com.norvivan.payments.library.gateway.RequestSender;
import com.norvivan.payments.library.gateway.ResponseListener;
import com.norvivan.payments.library.gateway.type.GatewayType;

import java.util.Map;

/**
 * Builds the ProPay gateway controller. A merchant's username, password and PIN must all be in the
 * configuration's credentials.
 */
public class ProPayGatewayControllerFactory implements GatewayFactory {

    @Override
    public RequestSender create(GatewayConfiguration configuration, ResponseListener responseListener) throws GatewayException {
        Map<String, String> credentials = configuration.getCredentials();
        // A null credentials map, a missing key or an empty value throws on the first key that
        // fails, checked in the order username, password, PIN. Only the username is passed on to
        // the controller.
        for (String key : new String[]{ProPayCredentialKeys.USERNAME, ProPayCredentialKeys.PASSWORD, ProPayCredentialKeys.PIN}) {
            if (credentials == null || credentials.get(key) == null || credentials.get(key).isEmpty()) {
                throw new GatewayException("ProPay credential [%s] is missing.", key);
            }
        }
        return new ProPayGatewayController(credentials.get(ProPayCredentialKeys.USERNAME), responseListener);
    }

    @Override
    public GatewayType[] getSupportedGateways() {
        return new GatewayType[]{GatewayType.PROPAY};
    }

    @Override
    public TerminalModel[] getSupportedTerminals() {
        // Returns every TerminalModel value, so no terminal model is left out.
        return TerminalModel.values();
    }
}
