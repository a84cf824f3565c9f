package com.landicorp.liu.comm.api;

/**
 * Stand-in for the Landi communication SDK's Bluetooth open settings (see
 * com.landicorp.emv.comm.api.CommunicationManagerBase); the project only passes it along, so it has
 * no members here.
 */
public class BluetoothCommParam {
}
