/*
 * Base for modules that hold groups of touristic objects, indexing the same group items by string
 * identifier in a HashMap and by numeric id in a SparseArray. The constructor only sizes both
 * indexes from the module's list; subclasses fill them. Lookups by identifier or id return null
 * for unknown keys, while the item-list and emptiness helpers treat a missing group as empty.
 */
package com.taldenor.mycity.core.modules;

import android.util.SparseArray;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.data.AbstractTouristicGroupItem;
import com.taldenor.mycity.core.data.AbstractTouristicObjectItem;
import com.taldenor.mycity.core.helpers.Android;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractModuleTouristicGroup<T extends AbstractJsonStruct.AbstractModule.AbstractModuleList,
                                                   U extends AbstractTouristicGroupItem,
                                                   V extends AbstractTouristicObjectItem>
        extends MyCityModule<T> {

    /**
     * Groups keyed by their string identifier; a later entry with the same identifier replaces an
     * earlier one.
     */
    HashMap<String, U> mTouristicObjectGroupsMap = null;
    /**
     * The same group items keyed by numeric id, for int lookups.
     */
    SparseArray<U> mTouristicObjectGroupsList = null;


    AbstractModuleTouristicGroup(Configuration.EModule type, boolean forbidNonActive) {
        super(type, forbidNonActive);

        // The list's size sets the starting capacity of both indexes; with no module or no list
        // (not activated, or no data), they start empty.
        int size = (mModule == null || mModule.getList() == null) ? 0 : mModule.getList().size();
        mTouristicObjectGroupsMap = new HashMap<>(size);
        mTouristicObjectGroupsList = new SparseArray<>(size);
    }


    public U get(final String identifier) {
        return mTouristicObjectGroupsMap.get(identifier);
    }

    public U get(int id) {
        return mTouristicObjectGroupsList.get(id);
    }

    /**
     * Returns the groups in the SparseArray's order, which is ascending id.
     */
    public List<U> get() {
        return Android.asList(mTouristicObjectGroupsList);
    }

    /**
     * Unknown identifiers are skipped, the result follows the order of identifiers, and a repeated
     * identifier adds its group again.
     */
    public Collection<U> get(List<String> identifiers) {
        Collection<U> items = new ArrayList<>();
        for (String identifier : identifiers) {
            if (mTouristicObjectGroupsMap.containsKey(identifier)) {
                items.add(mTouristicObjectGroupsMap.get(identifier));
            }
        }
        return items;
    }


    /**
     * True only when both indexes hold nothing.
     */
    public boolean isEmpty() {
        return mTouristicObjectGroupsMap.isEmpty() && mTouristicObjectGroupsList.size() == 0;
    }

    public boolean isEmpty(final String identifier) {
        return isEmpty(get(identifier));
    }

    public boolean isEmpty(int id) {
        return isEmpty(get(id));
    }

    /**
     * A missing group counts as empty, as does one whose object list is empty.
     */
    private boolean isEmpty(U item) {
        return item == null || item.getTouristicObjectItems().isEmpty();
    }


    public List<V> getTouristicObjectItems(final String identifier) {
        return getTouristicObjectItems(get(identifier));
    }

    public List<V> getTouristicObjectItems(int id) {
        return getTouristicObjectItems(get(id));
    }

    /**
     * A missing group yields a new empty list, so callers can iterate without a null check;
     * otherwise the group's own list is returned.
     */
    private List<V> getTouristicObjectItems(U item) {
        return (item == null) ? new LinkedList<>() : item.getTouristicObjectItems();
    }
}
