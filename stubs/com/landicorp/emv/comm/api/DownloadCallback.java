package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi communication SDK's firmware download callback (see
 * CommunicationManagerBase).
 */
public interface DownloadCallback {
    void onDownloadProgress(int progress, int total);

    void onDownloadComplete();

    void onDownloadError(int errorCode);
}
