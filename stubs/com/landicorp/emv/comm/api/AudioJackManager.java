package com.landicorp.emv.comm.api;

import android.content.Context;

/**
 * Stand-in for the Landi communication SDK's audio jack manager (see CommunicationManagerBase):
 * the simulated reader reached through the headset socket.
 */
public class AudioJackManager extends CommunicationManagerBase {
    private static AudioJackManager instance;

    public static synchronized AudioJackManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AudioJackManager();
        }
        return instance;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.AUDIOJACK;
    }

    /** Releases the audio record and track; the open device is closed with them. */
    public void closeAudioResource() {
        closeDevice();
    }
}
