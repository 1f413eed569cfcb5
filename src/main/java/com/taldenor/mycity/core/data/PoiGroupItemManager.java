/*
 * Builds one PoiGroupItem per raw group and indexes each one twice, by string identifier in the
 * map and by JSON id in the list structure. It is kept as a static instance that setInstance
 * replaces on every call and getInstance returns, throwing until the first setInstance.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

public class PoiGroupItemManager extends AbstractTouristicGroupItemManager<AbstractJsonStruct.AbstractModule.AbstractModuleList.PoiGroups, AbstractJsonStruct.AbstractObject.PoiGroup, PoiGroupItem, PoiItem> {

    // INSTANCE DESIGN PATTERN
    private static PoiGroupItemManager smInstance;

    private PoiGroupItemManager(@NonNull Context context, @NonNull AbstractJsonStruct.AbstractModule.AbstractModuleList.PoiGroups rawPoiGroups) {
        super(context, rawPoiGroups);

        // Every raw group is wrapped once, and the same item goes into both indexes so lookups by
        // identifier and by id return the same object.
        for (AbstractJsonStruct.AbstractObject.PoiGroup rawGroup : rawPoiGroups.getList()) {
            final PoiGroupItem groupItem = new PoiGroupItem(rawGroup);
            // Group insertion in map indexed by identifier
            mTouristicObjectGroupsMap.put(rawGroup.getIdentifier(), groupItem);
            // Group insertion in list indexed by (json) id
            mTouristicObjectGroupsList.put(rawGroup.getId(), groupItem);
        }
    }

    static PoiGroupItemManager setInstance(@NonNull Context context, @NonNull AbstractJsonStruct.AbstractModule.AbstractModuleList.PoiGroups rawPoiGroups) {
        // Always builds a new manager, dropping any earlier instance together with its group
        // items.
        smInstance = new PoiGroupItemManager(context, rawPoiGroups);
        return smInstance;
    }

    public static PoiGroupItemManager getInstance() {
        if (smInstance != null) return smInstance;
        else throw new IllegalStateException(PoiGroupItemManager.class.getSimpleName() + " is not initialized");
    }

}
