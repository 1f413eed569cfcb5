package com.taldenor.mycity.core.ui;

import android.content.Context;
import android.location.Location;

import org.jetbrains.annotations.Nullable;

/**
 * Generic item implementation for the views to have a generic behaviour (ListFragment, GridFragment, ...)
 */
public interface UICellItem {
    String getTitle(Context context);

    String getLead(Context context);

    String getCover();

    /**
     * Null for items that have no position.
     */
    @Nullable
    Location getLocation();

    int getId();

    Class getType();

    String getCategoryIdentifier();
}

// End of file UICellItem.java
