/*
 * Feeds hand-made touch events to SignatureView and checks its state: empty before a stroke, not
 * blank after one, and empty again after clear. The encoded signature is decoded from Base64 back
 * to a PNG to check its size, its white background and the ink across its middle.
 */
package com.selbetia.pos.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {

    /**
     * Builds a single-pointer MotionEvent at (x, y) with zero times and meta state. It is sent
     * straight to onTouchEvent and recycled afterward, since obtained events come from a shared
     * pool.
     */
    private static void touch(SignatureView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeIsCapturedAndEncodedAsPngOfTheRequestedSize() {
        SignatureView view = new SignatureView(RuntimeEnvironment.getApplication());
        // Laid out at 600 × 200 so the view has an area to draw into.
        view.layout(0, 0, 600, 200);
        assertTrue(view.isEmpty());

        // Down, move and up draw one stroke from x 100 to x 500, near the vertical middle.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 300, 120);
        touch(view, MotionEvent.ACTION_UP, 500, 100);
        assertFalse(view.isBlank());

        // The PNG is requested at 300 × 100, and the decoded bitmap must have exactly that size.
        byte[] png = Base64.decode(view.getEncodedSignature(300, 100, true, 4), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, image.getWidth());
        assertEquals(100, image.getHeight());
        // The background is white, and the stroke, cropped to fill the image, crosses its middle
        // column.
        assertEquals(Color.WHITE, image.getPixel(1, 1));
        boolean inked = false;
        // Scans column 150, the middle of 300, for any pixel whose red channel is below 128. One
        // dark pixel anywhere in the column is enough.
        for (int y = 0; y < image.getHeight(); y++) {
            inked |= Color.red(image.getPixel(150, y)) < 128;
        }
        assertTrue(inked);
    }

    @Test
    public void clearForgetsTheSignature() {
        SignatureView view = new SignatureView(RuntimeEnvironment.getApplication());
        // No layout is done here. A single down touch is enough to give the view input before
        // clear.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        view.clear();
        assertTrue(view.isEmpty());
    }
}
