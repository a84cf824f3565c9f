/*
 * Thread that sends the firmware file at filePath to the reader through the manager's
 * communication manager, with progress and the result reported by a FirmwareDownloadCallback.
 * manager, callback and filePath must be set before start(). Without a communication manager, it
 * reports a ReaderNotInitialized error for UpdateFirmware instead.
 */
package com.pos.device.legacy;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.zalratec.core.callback.CommandCallback;
import com.gardatia.data.CommandType;
import com.gardatia.data.ErrorCode;

class FirmwareDownloadThread extends Thread {
	DeviceManager manager;
	CommandCallback callback;
	String filePath;

	@Override
	public void run() {
		if (manager.communicationManager != null) {
			// A USB HID channel goes through the separate download helper, and every other channel
			// uses the communication manager's own downLoad.
			if (manager.communicationChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID) {
				download d = new download();
				d.downLoad(manager.communicationManager, filePath, manager.new FirmwareDownloadCallback(callback), true);
            }
			else {
				manager.communicationManager.downLoad(filePath, manager.new FirmwareDownloadCallback(callback));
			}
		}
		else {
			manager.notifyResponse(callback, manager.buildErrorResponse(CommandType.UpdateFirmware,
					ErrorCode.ReaderNotInitialized));
		}
	}

}
