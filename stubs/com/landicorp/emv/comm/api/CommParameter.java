package com.landicorp.emv.comm.api;

import com.landicorp.liu.comm.api.BluetoothCommParam;

/**
 * Stand-in for the Landi communication SDK's open parameters (see CommunicationManagerBase): the
 * channel-specific settings used to open a reader.
 */
public class CommParameter {
    public enum CommParamType {
        TYPE_BLUETOOTH
    }

    private final Object parameter;
    private final CommParamType type;

    public CommParameter(BluetoothCommParam parameter, CommParamType type) {
        this.parameter = parameter;
        this.type = type;
    }

    @Override
    public String toString() {
        return "CommParameter{" + type + ": " + parameter + "}";
    }
}
