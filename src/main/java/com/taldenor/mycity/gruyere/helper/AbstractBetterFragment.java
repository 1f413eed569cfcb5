package com.taldenor.mycity.gruyere.helper;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;

/**
 * Analytics fragment that can look up an enclosing fragment or activity by type.
 */
public abstract class AbstractBetterFragment extends AbstractMyCityAnalyticsFragment {

    /**
     * Walks the parent fragments of from upwards, then its activity, and returns the first one
     * that is a type, or null when none is.
     */
    @Nullable
    protected static <T> T getParent(Fragment from, Class<T> type) {
        for (Fragment parent = from.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        // isInstance is false for a null activity.
        return type.isInstance(from.getActivity()) ? type.cast(from.getActivity()) : null;
    }
}
