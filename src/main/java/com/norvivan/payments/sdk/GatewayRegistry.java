package com.norvivan.payments.sdk;

import com.norvivan.payments.connection.ConnectionFactory2;
import com.norvivan.payments.host.propay.ProPayGatewayControllerFactory;
import com.norvivan.payments.host.transit.TransitGatewayControllerFactory;
import com.norvivan.payments.library.gateway.GatewayFactory;
import com.norvivan.payments.library.terminal.AidConfigLoader;
import com.norvivan.payments.library.terminal.SessionFactory;

/**
 * Registry of the gateway factories, the library initializer and the extensions.
 */
public final class GatewayRegistry {

    /**
     * Array of gateway factories.
     */
    public static final GatewayFactory[] gatewayFactories = new GatewayFactory[] {
            new ProPayGatewayControllerFactory(), new TransitGatewayControllerFactory()};

    /**
     * Array of SessionFactory objects.
     */
    public static final SessionFactory[] terminalFactories = new SessionFactory[] {
            new ConnectionFactory2()};

    /**
     * A library initializer.
     */
    public static final AidConfigLoader configurationLoader = new LibraryInitializer();
}
