/*
 * Copies the values of a SparseArray into a new ArrayList in index order, which is ascending key
 * order; a null array gives an empty list.
 */
package com.selbetia.pos.library.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SparseArrayUtils {

    public static <T> List<T> toList(SparseArray<T> sp){
        int length = (sp != null) ? sp.size() : 0;
        List<T> list = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            T temp = sp.valueAt(i);
            list.add(temp);
        }

        return list;
    }
}
