package com.taldenor.mycity.core.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Element which can be displayed in a list, either as an item or as a separator (see {@link ERowType}).
 */
public interface ListViewItem {

    enum ERowType {

        TYPE_ITEM, TYPE_SEPARATOR;

        /**
         * Maps each value returned by getValue back to its constant. valueOf(int) returns null for
         * an unknown value.
         */
        private static SparseArray<ERowType> map = new SparseArray<>();

        static {
            for (ERowType type : values()) {
                map.put(type.ordinal(), type);
            }
        }

        public static ERowType valueOf(int value) {
            return map.get(value);
        }

        /**
         * The value is the ordinal, so reordering the constants changes the value of every row
         * type.
         */
        public int getValue() {
            return ordinal();
        }

    }

    /**
     * Gets item view.
     *
     * @param inflater the inflater
     * @param view     the view
     * @return the view
     */
    View getView(LayoutInflater inflater, View view);

    /**
     * Gets {@link ERowType} of this {@link ListViewItem}.
     *
     * @return the type
     */
    int getViewType();

}
