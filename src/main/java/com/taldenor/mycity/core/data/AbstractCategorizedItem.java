/*
 * Wraps a translated raw object together with its category, binding it to a category item only
 * when their ids match. Ordering treats equal ids as equal, then compares titles and breaks title
 * ties by id.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

import org.jetbrains.annotations.NotNull;

/**
 * Item belonging to a category. On creation, the item is added to the elements of its category.
 * Items are compared by title, then by id.
 *
 * @param <T>
 * @param <U>
 * @param <V>
 */
public abstract class AbstractCategorizedItem<T extends AbstractCategorizedItem, U extends AbstractJsonStruct.AbstractObject.AbstractCategorizedObject, V extends AbstractCategoryItem> extends AbstractTranslatedItem<U> implements Comparable<AbstractCategorizedItem> {

    private final V mCategory;

    AbstractCategorizedItem(U raw, final V category) {
        super(raw);
        if (category != null) {
            // A mismatched category id throws ClassCastException before anything is registered.
            if (raw.getCategory().getId() != category.getId()) {
                throw new ClassCastException("Original category " + raw.getCategory().getDefaultTitle() + " can't be replaced by " + category.getTitle());
            }
            mCategory = category;
            // The category stores elements in a TreeSet, so this registration orders the item
            // through compareTo.
            mCategory.addElement(this);
        } else {
            mCategory = null;
        }
    }

    public V getCategory() {
        return mCategory;
    }

    public AbstractCategoryItem getRootCategory() {
        return mCategory.getRoot();
    }

    @Override
    public int compareTo(@NotNull AbstractCategorizedItem o) {
        if (getId() == o.getId()) {
            return 0;
        } else {
            int compare;
            // A null own title sorts first, even against another null title.
            if (mTitle == null) {
                compare = -1;
            } else {
                if (o.mTitle == null) {
                    compare = 1;
                } else {
                    compare = mTitle.compareTo(o.mTitle);
                }
            }

            if (compare == 0) {
                // Ids 7 and 3 give 4, so distinct ids never compare as zero here.
                return getId() - o.getId();
            } else {
                return compare;
            }
        }
    }

    @Override
    public String toString() {
        return mRawObject.getDefaultTitle();
    }


}
