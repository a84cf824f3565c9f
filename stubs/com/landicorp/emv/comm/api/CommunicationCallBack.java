package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi communication SDK's callback (see CommunicationManagerBase): the results
 * of one exchange with the reader.
 */
public interface CommunicationCallBack {
    void onSendOK();

    void onReceive(byte[] data);

    void onProgress(byte[] data);

    void onTimeout();

    void onError(int code, String message);
}
