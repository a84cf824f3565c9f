/*
 * Carries a width, a height and an expanded flag, and writes them into a Parcel and reads them
 * back so they can travel between Android components. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: width, height, then expanded as 1 or 0.
 */
package com.selbetia.pos.ui.misc;

import android.os.Parcel;
import android.os.Parcelable;

public class Dimensions implements Parcelable
{

    private int width;
    private int height;
    private boolean expanded;

    /**
     * Leaves width and height at 0 and expanded false.
     */
    public Dimensions()
    {

    }

    /**
     * The expanded flag starts false and is only changed through setExpanded.
     */
    public Dimensions( int width, int height )
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads in the same order writeToParcel writes; any reordering in one place without the other
     * would swap width and height or misread the flag.
     */
    protected Dimensions( Parcel in )
    {
        width = in.readInt();
        height = in.readInt();

        // Boolean is stored as an int
        expanded = in.readInt() == 1;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded( boolean expanded )
    {
        this.expanded = expanded;
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel via the protected
     * constructor.
     */
    public static final Creator<Dimensions> CREATOR = new Creator<Dimensions>()
    {
        @Override
        public Dimensions createFromParcel( Parcel in )
        {
            return new Dimensions( in );
        }

        @Override
        public Dimensions[] newArray( int size )
        {
            return new Dimensions[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( width );
        dest.writeInt( height );

        // Boolean is stored as an int
        dest.writeInt( expanded ? 1 : 0 );
    }
}
