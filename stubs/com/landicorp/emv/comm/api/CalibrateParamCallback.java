package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi communication SDK's audio calibration callback (see
 * CommunicationManagerBase); the project only passes it along, so it has no members here.
 */
public interface CalibrateParamCallback {
}
