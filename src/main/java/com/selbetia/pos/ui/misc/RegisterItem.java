/*
 * Wraps a register with a checked flag for selection lists, and orders wrappers by register name
 * without regard to case.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;

/**
 * Comparable is used as a raw type, so sorting relies on every compared element being a
 * RegisterItem.
 */
public class RegisterItem implements Comparable
{

    private RegisterResponseDto register;
    private boolean checked;

    public RegisterItem( RegisterResponseDto register, boolean checked )
    {
        this.register = register;
        this.checked = checked;
    }

    public RegisterResponseDto getRegister()
    {
        return register;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked( boolean checked )
    {
        this.checked = checked;
    }

    @Override
    public int compareTo( Object o )
    {
        // Any object that is not a RegisterItem raises a ClassCastException here.
        return compareByName( ( RegisterItem ) o );
    }

    /**
     * Both registers must have non-null names, since the comparison calls a method on each name.
     */
    public int compareByName( RegisterItem o )
    {
        return getRegister().getName().compareToIgnoreCase( o.getRegister().getName() );
    }
}
