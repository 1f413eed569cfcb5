/*
 * Builds, from a multimedia module list, an in-memory map of media items keyed by entry id and a
 * tree of category items, and serves them through one process-wide instance. Until setInstance has
 * run, getInstance throws. Each setInstance call builds a new manager and replaces the old one.
 * During construction, each entry's category is walked up its parent chain, and each category item
 * is created once and filed in the root or child map. Along the way, each category item is linked
 * to the one below it.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldenor.mycity.core.helpers.comparators.MediaItemComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractModule.AbstractModuleList;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Category;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.CategoryMedia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class MediaItemManager extends AbstractCategorizedObjectItemManager<MediaItem, MediaCategoryItem, MediaItemComparators> {
    /**
     * Null until setInstance runs, and replaced by each later call.
     */
    private static MediaItemManager smInstance;
    /**
     * Keyed by the entry id, not the media id, so a later entry with the same id overwrites the
     * earlier one.
     */
    private final HashMap<Integer, MediaItem> mMedias = new HashMap<>();

    private MediaItemManager(Context context, AbstractModuleList.Multimedia multimedia) {
        extractModuleMultimedia(context, multimedia);
    }
    static MediaItemManager setInstance (@NonNull Context context, AbstractModuleList.Multimedia multimedia) {
        smInstance = new MediaItemManager(context, multimedia);
        return smInstance;
    }
    public static MediaItemManager getInstance () {
        if (smInstance == null)
            throw new IllegalStateException("Manager is not initialized");
        return smInstance;
    }

    /**
     * Returns the map's live values view, not a snapshot.
     */
    public Collection<MediaItem> getMedias () { return mMedias.values(); }

    @SuppressWarnings("ConstantConditions")
    private void extractModuleMultimedia(Context context, AbstractModuleList.Multimedia multimedia) {
        HashMap<Integer, MediaCategoryItem> categoryItemHashMap = new HashMap<>();
        for (CategoryMedia categoryMedia : multimedia.getList()) {
            Category tmpCat = categoryMedia.getCategory();
            if (categoryMedia != null && categoryMedia.getMedia() != null) {
                // Stores the entry's category on the media object itself before any category item
                // is built.
                categoryMedia.getMedia().setCategory(tmpCat);
                //Add categories...
                MediaCategoryItem tmpCatItem = null;
                // Walk up the parent chain, linking each category to the one below it
                while (tmpCat != null) {
                    MediaCategoryItem parentCatItem;
                    // A category not seen before is created, from its own first media entry when
                    // it has one, and filed as root or child, and the walk continues to its parent.
                    if (!categoryItemHashMap.containsKey(tmpCat.getId())) {
                        CategoryMedia entry = firstEntryOf(multimedia, tmpCat.getId());
                        // A category reached only as a parent, with no entry of its own, is built
                        // from the bare category.
                        parentCatItem = entry != null ? new MediaCategoryItem(entry) : new MediaCategoryItem(tmpCat);
                        categoryItemHashMap.put(parentCatItem.getId(),parentCatItem);
                        if (tmpCat.getParent() == null) mRootCategoryIds.put(parentCatItem.getId(), parentCatItem);
                        else mChildCategoryIds.put(parentCatItem.getId(), parentCatItem);
                        tmpCat = tmpCat.getParent();
                    } else {
                        parentCatItem = categoryItemHashMap.get(tmpCat.getId());
                        // A known category's ancestors were already linked when it was first
                        // created, so the walk stops here.
                        tmpCat = null;
                    }
                    // Links the item from the previous step under this one: for a chain C→B→A seen
                    // for the first time, C is created, then B gains C, then A gains B.
                    parentCatItem.addSubcategory(tmpCatItem);
                    tmpCatItem = parentCatItem;
                }
                //Add Medias..
                mMedias.put(categoryMedia.getId(), new MediaItem(
                        categoryMedia.getMedia(),
                        categoryItemHashMap.get(categoryMedia.getCategory().getId())));
            }
        }
    }

    /**
     * A linear scan over the whole list, repeated for every new category, returns the first entry
     * whose media is set and whose category id matches.
     */
    private static CategoryMedia firstEntryOf(AbstractModuleList.Multimedia multimedia, int categoryId) {
        for (CategoryMedia categoryMedia : multimedia.getList()) {
            if (categoryMedia != null && categoryMedia.getMedia() != null && categoryMedia.getCategory().getId() == categoryId)
                return categoryMedia;
        }
        return null;
    }

    @Override
    public List<MediaCategoryItem> getChildCategories() {
        // A TreeSet sorts the items and keeps only one of any items the comparator treats as
        // equal.
        Set<MediaCategoryItem> sortedSet = new TreeSet<>(MediaItemComparators.natural());
        sortedSet.addAll(mChildCategoryIds.values());
        return new ArrayList<>(sortedSet);
    }

}
