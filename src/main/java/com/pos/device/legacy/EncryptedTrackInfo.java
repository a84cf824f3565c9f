/*
 * An immutable pair of key serial number and encrypted track. hasEncryptedTrack is false for both
 * a null and an empty track, while getKsn may still return a value.
 */
package com.pos.device.legacy;

import android.text.TextUtils;

/**
 * The KSN and encrypted track of the last encrypted read, kept so later transaction results can
 * carry them.
 */
final class EncryptedTrackInfo {
    private final String ksn;
    private final String encryptedTrack;

    EncryptedTrackInfo(final String ksn, final String encryptedTrack) {
        this.ksn = ksn;
        this.encryptedTrack = encryptedTrack;
    }

    /**
     * An empty track counts as none, so no packed track is built from it.
     */
    boolean hasEncryptedTrack() {
        return !TextUtils.isEmpty(encryptedTrack);
    }

    String getKsn() {
        return ksn;
    }

    String getEncryptedTrack() {
        return encryptedTrack;
    }
}
