/*
 * Holds the visit groups as a singleton created when the class loads. The constructor fetches the
 * visit-group module without requiring it to be active, wraps each group in a VisitGroupItem, and
 * stores the same item in both indexes. getNonEmptyVisitsForIdentifiersV2 merges the visits of
 * several groups into one sorted set.
 */
package com.taldenor.mycity.core.modules;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.data.VisitGroupItem;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.List;
import java.util.TreeSet;

public class ModuleVisitGroups extends AbstractModuleTouristicGroup<AbstractJsonStruct.AbstractModule.AbstractModuleList.VisitGroups, VisitGroupItem, VisitItem> {

    /**
     * Built eagerly, so the module data is read the first time this class is used.
     */
    private static ModuleVisitGroups mInstance = new ModuleVisitGroups();

    private ModuleVisitGroups() {
        super(Configuration.EModule.VISITGROUP, false);

        // With no module or no list, both indexes stay empty.
        if (mModule == null || mModule.getList() == null) {
            return;
        }

        for (AbstractJsonStruct.AbstractObject.VisitGroup group : mModule.getList()) {
            VisitGroupItem item = new VisitGroupItem(group);

            // Both indexes point to the same item, so a group looked up by identifier or by id is
            // the same object.
            mTouristicObjectGroupsMap.put(group.getIdentifier(), item);
            mTouristicObjectGroupsList.put(group.getId(), item);
        }
    }


    public static ModuleVisitGroups getInstance() {
        return mInstance;
    }


    /**
     * The TreeSet has no comparator, so it relies on VisitItem's own compareTo; a visit shared by
     * several groups is kept once when compareTo reports it equal. Unknown identifiers and empty
     * groups add nothing.
     */
    public TreeSet<VisitItem> getNonEmptyVisitsForIdentifiersV2(List<String> identifiers) {
        TreeSet<VisitItem> visits = new TreeSet<>();

        for (String identifier : identifiers) {
            visits.addAll(getTouristicObjectItems(identifier));
        }

        return visits;
    }
}
