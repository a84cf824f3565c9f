package com.landicorp.download;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;
import com.landicorp.emv.comm.api.SimulatedReader;

/**
 * Stand-in for the Landi firmware downloader used on USB HID readers (com.landicorp.download),
 * which can't be had here. It hands the file to the simulated reader behind the given manager.
 */
public class download {
    /** The last flag asks for a reboot after the download; the simulated reader needs none. */
    public void downLoad(CommunicationManagerBase manager, String file, DownloadCallback callback, boolean reboot) {
        SimulatedReader.download(manager.isConnected(), file, callback);
    }
}
