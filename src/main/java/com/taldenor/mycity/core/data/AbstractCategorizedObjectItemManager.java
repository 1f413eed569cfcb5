package com.taldenor.mycity.core.data;

import android.support.annotation.NonNull;

import com.taldenor.mycity.core.helpers.comparators.AbstractLabeledObjectItemsComparators;
import com.taldenor.mycity.core.helpers.comparators.PoiCategoryItemComparators;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages categorized objects and their root and child categories.
 *
 * @param <T> Class who implements {@link AbstractCategorizedItem}
 */
public abstract class AbstractCategorizedObjectItemManager<T extends AbstractCategorizedItem, U extends AbstractCategoryItem, V extends AbstractLabeledObjectItemsComparators> extends AbstractObjectItemManager<T> {

    /**
     * Both maps are keyed by category id. getCategory looks in the root map first.
     */
    final HashMap<Integer, U> mRootCategoryIds = new HashMap<Integer, U>();
    final HashMap<Integer, U> mChildCategoryIds = new HashMap<Integer, U>();

    /**
     * Protected constructor which clears the two HashMaps, respectively for the root and child categories
     */
    protected AbstractCategorizedObjectItemManager() {
        mRootCategoryIds.clear();
        mChildCategoryIds.clear();
    }

    /**
     * Returns the category depends of the id given by the parameter.
     * First, we call the root category ids map and then the other map if element is not found
     *
     * @param id id of the category searched
     * @return the category which its id is {@param id}
     * @throws NoSuchElementException if no category is found
     */
    public U getCategory(int id) throws NoSuchElementException {
        // A missing id, or an id mapped to null, ends in NoSuchElementException rather than a null
        // return.
        AbstractCategoryItem category = null;
        if (mRootCategoryIds.containsKey(id)) {
            category = mRootCategoryIds.get(id);
        } else if (mChildCategoryIds.containsKey(id)) {
            category = mChildCategoryIds.get(id);
        }
        if (category == null) {
            throw new NoSuchElementException();
        } else {
            return (U) category;
        }
    }

    /**
     * Returns a sorted new {@link List} of the root categories which contain at least one element
     *
     * @param sortOrder poi categories comparing {@link Comparator}, natural order if null
     * @return a sorted new {@link List} of root categories
     */
    public List<U> getRootCategories(Comparator<U> sortOrder) {
        if (sortOrder == null) {
            // A null sort order falls back to the natural comparator of the poi categories.
            sortOrder = PoiCategoryItemComparators.<U>natural();
        }
        // The TreeSet keeps only one of several categories that the comparator sees as equal.
        // Empty categories (size 0) are skipped, and each call returns a new list.
        Set<U> set = new TreeSet<U>(sortOrder);
        for (U c : mRootCategoryIds.values()) {
            if (c.size() > 0) {
                set.add(c);
            }
        }

        return new ArrayList<U>(set);
    }

    /**
     * Returns a sorted new {@link List} of child categories which contain at least one element.
     * We sort by natural order
     *
     * @return a sorted new {@link List} of child categories which contain at least one element
     */
    public List<U> getChildCategories() {
        // The default order comes from the labeled-object comparators, not from the categories'
        // own compareTo.
        return getChildCategories(AbstractLabeledObjectItemsComparators.<U>natural());
    }

    /**
     * Returns a sorted new {@link List} of child categories which contain at least one element.
     * We sort with {@param sortOrder}
     *
     * @param sortOrder given {@link Comparator} for sorting
     * @return a sorted new {@link List} of child categories which contain at least one element
     */
    public List<U> getChildCategories(@NonNull Comparator<U> sortOrder) {
        Set<U> set = new TreeSet<U>(sortOrder);
        for (U c : mChildCategoryIds.values()) {
            if (c.size() > 0) {
                set.add(c);
            }
        }

        return new ArrayList<U>(set);
    }

}
