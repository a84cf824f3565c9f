/*
 * Wraps a role with a checked flag for selection lists, and orders wrappers by role name without
 * regard to case.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;

public class RoleItem implements Comparable
{

    private RoleResponseDto role;
    private boolean checked;

    /**
     * The Boolean is unboxed into the primitive field, so checked must not be null.
     */
    public RoleItem( RoleResponseDto role, Boolean checked )
    {
        this.role = role;
        this.checked = checked;
    }

    public RoleResponseDto getRole()
    {
        return role;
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
        // Any object that is not a RoleItem raises a ClassCastException here.
        return compareByName( ( RoleItem ) o );
    }

    /**
     * Both roles must have non-null names, since the comparison calls a method on each name.
     */
    public int compareByName( RoleItem o )
    {
        return getRole().getName().compareToIgnoreCase( o.getRole().getName() );
    }
}
