/*
 * Looks up a support-library fragment by tag and falls back to a caller-supplied instance; nothing
 * is added or committed to the manager here.
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

public final class FragmentUtils
{
    public static <T extends android.support.v4.app.Fragment> T getOrAddFragment(android.support.v4.app.FragmentManager fm, String tag, T newInstance) {
        // A null manager is logged as an IllegalStateException rather than thrown, and newInstance
        // is returned as is.
        if(fm == null) {
            PosLogger.logThrowableWithTag("FragmentHelper", new IllegalStateException("FragmentManager arg is null!"));
        } else {
            T fragment = (T) fm.findFragmentByTag(tag);

            PosLogger.logNested(Level.FINE, "FragmentHelper", "Existing: " + fragment + " / NewInstance: " + newInstance);

            if(fragment != null) newInstance = fragment;
        }

        return newInstance;
    }
}
