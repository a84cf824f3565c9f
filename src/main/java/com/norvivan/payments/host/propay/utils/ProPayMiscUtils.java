package com.norvivan.payments.host.propay.utils;

import android.content.Context;

import java.io.File;

/**
 * Locations of files the ProPay store keeps beside its database.
 */
public final class ProPayMiscUtils {

    private ProPayMiscUtils() {
    }

    /**
     * The app-private folder that holds signature images, ending in a separator so a file name can
     * be appended.
     */
    public static String getSignaturesFolderLocation(Context context) {
        return new File(context.getFilesDir(), "signatures").getAbsolutePath() + File.separator;
    }
}
