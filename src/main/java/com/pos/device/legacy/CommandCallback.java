/*
 * Receives the outcome of a card reader command. Every method carries the command type so one
 * listener can serve several commands, and onFailure can also carry response payload bytes.
 */
package com.pos.device.legacy;

import com.gardatia.data.CommandType;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.ErrorCode;

interface CommandCallback {

    void onSuccess(final CommandType commandType);

    void onFailure(final CommandType commandType, final ErrorCode errorCode, String errorMessage, byte[] data);

    void onDeviceStatus(final CommandType commandType, final DisplayMessage displayMessage, String hex);

    void onStatusText(final CommandType commandType, final String statusText);

    void onDataReceived(final CommandType commandType, final byte[] data);

    void onTimeout2(final CommandType commandType, final String errorMessage);
}
