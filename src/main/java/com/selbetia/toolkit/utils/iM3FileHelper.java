package com.selbetia.toolkit.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The class contains file helper methods.
 */
public final class iM3FileHelper {

    private iM3FileHelper() {}

    /**
     * Delete a file.
     *
     * @param pFile the file, null not allowed
     * @return true if deleted, false otherwise.
     */
    public static boolean deleteFile(File pFile) {
        // Returns false both when the file is missing and when the deletion fails.
        if (pFile.exists()) {
            return pFile.delete();
        }
        return false;
    }

    /**
     * Save a Bitmap file.
     */
    public static void saveBitmap(Bitmap pBitmap, File pDirectory, String pFileName, Bitmap.CompressFormat pFormat, int pQuality) throws FileNotFoundException {
        // Make sure that the dir exists.
        if (!pDirectory.exists()) {
            // The mkdirs result is ignored; if the directory still does not exist,
            // FileOutputStream throws FileNotFoundException.
            pDirectory.mkdirs();
        }

        // Save the file.
        File file = new File(pDirectory, pFileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // An existing file with this name is overwritten. pQuality ranges from 0 to 100, and
            // lossless formats such as PNG ignore it.
            pBitmap.compress(pFormat, pQuality, fos);
            fos.flush();
        } catch (IOException e) {
            // The flush failed; the stream is still closed below.
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                // Nothing more can be done if closing fails.
            }
        }
    }

    /**
     * Load a bitmap.
     */
    public static Bitmap loadBitmap(Context pContext, File pFile) {
        return loadBitmap(pContext, pFile.getAbsolutePath());
    }

    /**
     * Load a bitmap from a path.
     */
    public static Bitmap loadBitmap(Context pContext, String pPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;

        // Sample down the size from the original on devices with a small memory class.
        if (iM3CompatibilityHelper.getMemoryClass(pContext) < 24) {
            // A sample size of 2 halves each dimension, which leaves a quarter of the pixels.
            options.inSampleSize = 2;
        }

        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(pPath, options);
    }

    /**
     * Get the file path from a file URI
     */
    @TargetApi(11)
    public static String getFilePathFromURI(Context pContext, Uri pFileUri) {
        // "_data" is the MediaStore file path column. A provider without it makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        String[] proj = {"_data"};

        CursorLoader cursorLoader = new CursorLoader(pContext, pFileUri, proj, null, null, null);
        // loadInBackground runs the query on the calling thread.
        Cursor cursor = cursorLoader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            // An empty result has no path to read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

}
