package com.norvivan.payments.host.transit;

import com.norvivan.payments.library.domain.GatewayConfiguration;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.error.GatewayException;
import com.norvivan.payments.library.gateway.GatewayFactory;
import com.norvivan.payments.library.gateway.RequestSender;
import com.norvivan.payments.library.gateway.ResponseListener;
import com.norvivan.payments.library.gateway.type.GatewayType;

import java.util.Map;

/**
 * Builds the TransIT gateway controller. The credentials must hold the device id and transaction
 * key TransIT issued; the endpoint the requests are posted to is the credential "endpoint".
 */
public class TransitGatewayControllerFactory implements GatewayFactory {

    static final String DEVICE_ID = "device_id";
    static final String TRANSACTION_KEY = "transaction_key";
    static final String ENDPOINT = "endpoint";

    @Override
    public RequestSender create(GatewayConfiguration configuration, ResponseListener responseListener) throws GatewayException {
        Map<String, String> credentials = configuration.getCredentials();
        for (String key : new String[]{DEVICE_ID, TRANSACTION_KEY}) {
            if (credentials == null || credentials.get(key) == null || credentials.get(key).isEmpty()) {
                throw new GatewayException("TransIT credential [%s] is missing.", key);
            }
        }
        return new TransitGatewayController(credentials.get(DEVICE_ID), credentials.get(TRANSACTION_KEY),
                credentials.get(ENDPOINT), responseListener);
    }

    @Override
    public GatewayType[] getSupportedGateways() {
        return new GatewayType[]{GatewayType.TRANSIT};
    }

    @Override
    public TerminalModel[] getSupportedTerminals() {
        return TerminalModel.values();
    }
}
