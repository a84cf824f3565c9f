package com.selbetia.pos.ui.misc;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.tmobile.pospro.R;

public class FontSpan extends TypefaceSpan
{
    /**
     * Fixed at construction; applied on every draw and measure pass instead of a family name
     * lookup.
     */
    private final Typeface typeface;

    /**
     * The family name passed to the parent is not used, because both update methods below apply
     * the held Typeface directly.
     */
    public FontSpan( Typeface typeface )
    {
        super( "" );
        this.typeface = typeface;
    }

    /**
     * Builds the typeface from an asset file under the fonts folder whose name comes from the
     * font_bold string resource.
     */
    public static Typeface loadBoldTypeface( Context context )
    {
        return Typeface.createFromAsset( context.getAssets(), "fonts/" + context.getResources().getString( R.string.font_bold ) );
    }

    @Override
    public void updateDrawState( TextPaint ds )
    {
        applyTypeface( ds, typeface );
    }

    @Override
    public void updateMeasureState( TextPaint paint )
    {
        applyTypeface( paint, typeface );
    }

    /**
     * Fakes only the styles the paint's current typeface has that the new one lacks; for example
     * old BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, so only the italic skew of -0.25 is
     * applied.
     */
    private static void applyTypeface( Paint paint, Typeface tf )
    {
        int oldStyle;
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as plain style 0, so nothing is faked.
        if ( old == null )
        {
            oldStyle = 0;
        }
        else
        {
            oldStyle = old.getStyle();
        }

        int fake = oldStyle & ~tf.getStyle();
        if ( ( fake & Typeface.BOLD ) != 0 )
        {
            paint.setFakeBoldText( true );
        }
        if ( ( fake & Typeface.ITALIC ) != 0 )
        {
            paint.setTextSkewX( -0.25f );
        }

        paint.setTypeface( tf );
    }


}
