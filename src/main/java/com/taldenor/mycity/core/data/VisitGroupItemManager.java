/*
 * Holds every visit group of the loaded data. The constructor wraps each parsed group in a
 * VisitGroupItem and indexes it twice in the base-class containers, once by string identifier and
 * once by numeric id. The instance exists only after setInstance, and getInstance throws
 * IllegalStateException before that.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

public class VisitGroupItemManager extends AbstractTouristicGroupItemManager<AbstractJsonStruct.AbstractModule.AbstractModuleList.VisitGroups, AbstractJsonStruct.AbstractObject.VisitGroup, VisitGroupItem, VisitItem>
{
    private static VisitGroupItemManager smInstance;

    private VisitGroupItemManager(@NonNull Context context, @NonNull AbstractJsonStruct.AbstractModule.AbstractModuleList.VisitGroups touristicObjectsGroups) {
        super(context, touristicObjectsGroups);

        // Both indexes point to the same VisitGroupItem object, so a lookup by identifier or by id
        // gives the same item.
        for (AbstractJsonStruct.AbstractObject.VisitGroup touristicObjectGroup : touristicObjectsGroups.getList()) {
            VisitGroupItem touristicObjectGroupItem = new VisitGroupItem(touristicObjectGroup);

            mTouristicObjectGroupsMap.put(touristicObjectGroup.getIdentifier(), touristicObjectGroupItem);
            mTouristicObjectGroupsList.put(touristicObjectGroup.getId(), touristicObjectGroupItem);
        }
    }

    /**
     * Builds a new manager on every call and replaces the previous instance, so data reloads go
     * through this method.
     */
    static VisitGroupItemManager setInstance(@NonNull Context context, @NonNull AbstractJsonStruct.AbstractModule.AbstractModuleList.VisitGroups visitGroups) {
        smInstance = new VisitGroupItemManager(context, visitGroups);
        return smInstance;
    }

    public static VisitGroupItemManager getInstance() {
        if (smInstance == null) {
            throw new IllegalStateException(VisitGroupItemManager.class.getSimpleName() + " is not initialized");
        }

        return smInstance;
    }
}
