package com.taldenor.mycity.core.helpers;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of Android collection types.
 */
public final class Android {

    private Android() {
    }

    /**
     * @return a new list of the values of pArray, in key order
     */
    public static <T> List<T> asList(SparseArray<T> pArray) {
        List<T> lList = new ArrayList<>(pArray.size());
        for (int i = 0; i < pArray.size(); i++) {
            lList.add(pArray.valueAt(i));
        }
        return lList;
    }
}
