package com.selbetia.toolkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains various image functions to perform actions like rotating and resizing images
 */
public final class iM3ImageHelper {

    private iM3ImageHelper() {}

    /**
     * Rotate an image after loading it into memory.
     *
     * @param pBitmap  the bitmap you are rotating
     * @param pDegrees the amount of degrees to rotate
     * @return The bitmap loaded into memory and rotated if needed
     */
    public static Bitmap rotate(Bitmap pBitmap, float pDegrees) {
        // A null bitmap gives null back rather than throwing.
        if (pBitmap == null) {
            return null;
        }

        // Rotate the result.
        Matrix matrix = new Matrix();
        matrix.postRotate(pDegrees);
        // Rotating by 90 or 270 degrees swaps width and height; other angles enlarge the bounds to
        // fit the rotated image.
        Bitmap result = Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, false);

        return result;
    }

    /**
     * Calculates the sample size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
        // Raw height and width of image
        final int height = pOptions.outHeight;
        final int width = pOptions.outWidth;
        int inSampleSize = 1;

        // Example: 4000x3000 requested as 1000x750. The half sizes are 2000x1500, so the factor
        // goes from 1 to 2, then stops because 1000 is not greater than 1000. The decoded size is
        // 2000x1500, still at least the requested size.
        if (height > pReqHeight || width > pReqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > pReqHeight
                    && (halfWidth / inSampleSize) > pReqWidth) {
                // The factor stays a power of two.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a sampled bitmap.
     */
    public static Bitmap decodeSampledBitmap(FileDescriptor pFd, int pReqWidth, int pReqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decoding returns null and only fills outWidth and outHeight,
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(pFd, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be reset, or this call would also return null.
        return BitmapFactory.decodeFileDescriptor(pFd, null, options);
    }

    /**
     * Decodes a Bitmap from a stream and closes the stream. Consider
     * decodeSampledBitmap for large images.
     */
    public static Bitmap decodeBitmap(InputStream pStream) throws IOException {
        try {
            // Create options for the bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;

            // Get the result.
            Bitmap result = BitmapFactory.decodeStream(pStream, null, options);

            return result;
        } finally {
            // The stream is closed even when decoding fails, so callers must not reuse it. A
            // stream that cannot be decoded gives null.
            pStream.close();
        }
    }
}
