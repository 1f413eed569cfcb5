/*
 * Visit group built from parsed JSON. Its member visits are resolved through VisitItemManager, and
 * groups sort by their identifier string.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

import org.jetbrains.annotations.NotNull;

public class VisitGroupItem extends AbstractTouristicGroupItem<AbstractJsonStruct.AbstractObject.VisitGroup, VisitItem> implements Comparable<VisitGroupItem> {
    public VisitGroupItem(AbstractJsonStruct.AbstractObject.VisitGroup visitGroup) {
        super(visitGroup);
    }

    @Override
    protected VisitItemManager getObjectItemManager() {
        return VisitItemManager.getInstance();
    }

    /**
     * Plain string comparison of identifiers. For example "gt_all" sorts before "suissemobile".
     */
    @Override
    public int compareTo(@NotNull VisitGroupItem another) {
        return mIdentifier.compareTo(another.getRawObject().getIdentifier());
    }
}
