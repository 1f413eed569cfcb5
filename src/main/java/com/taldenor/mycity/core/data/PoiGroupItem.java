/*
 * Represents a group of points of interest built from a raw group, resolves its members through
 * the PoiItemManager singleton, and sorts groups by identifier.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

import org.jetbrains.annotations.NotNull;

public class PoiGroupItem extends AbstractTouristicGroupItem<AbstractJsonStruct.AbstractObject.PoiGroup, PoiItem> implements Comparable<PoiGroupItem> {

    public PoiGroupItem(AbstractJsonStruct.AbstractObject.PoiGroup rawObject) {
        super(rawObject);
    }

    @Override
    protected PoiItemManager getObjectItemManager() {
        // Requires PoiItemManager to be initialized, or its getInstance throws.
        return PoiItemManager.getInstance();
    }

    @Override
    public int compareTo(@NotNull PoiGroupItem another) {
        // Compares this item's mIdentifier with the other group's raw identifier, so the ordering
        // is by identifier string.
        return mIdentifier.compareTo(another.getRawObject().getIdentifier());
    }
}
