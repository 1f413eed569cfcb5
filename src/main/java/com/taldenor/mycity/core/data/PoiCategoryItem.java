/*
 * Models a point-of-interest category with a user rating, a checked flag, an optional parent and
 * listeners. A category comes either from a database row, which attaches it to an already loaded
 * parent, or from a raw JSON category, which starts checked with no rating. Changing the rating or
 * the checked state notifies every subscribed listener synchronously. The effective rating is
 * taken from the topmost ancestor, with a default of 3 when no rating has been set.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.database.Cursor;

import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.helpers.SetOperators;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PoiCategoryItem extends AbstractCategoryItem<PoiCategoryItem, PoiItem> {

    // /////////////////////////
    // Members
    // /////////////////////////

    // Static constants
    protected static final String TAG = PoiCategoryItem.class.getSimpleName();
    /**
     * Marks a rating that has never been set; getUserRating then falls back to 3.
     */
    private static final int UNDEFINED = -1;

    // Class constants
    public static final int USER_RATING_MIN = 0;
    public static final int USER_RATING_MAX = 5;

    protected Set<PoiCategoryItem> mSubCategories = new HashSet<>();

    // Object members
    private Set<PoiCategoryItemListener> mListeners;
    private int mUserRating;
    private boolean mIsChecked;


    /**
     * Callbacks run on the thread that changed the category, once per subscribed listener.
     */
    public interface PoiCategoryItemListener {
        void onChangedCategoryRating(PoiCategoryItem item);
        void onChangedCategoryChecked(PoiCategoryItem item);
    }

    // /////////////////////////
    // Constructors
    // /////////////////////////

    /**
     * Creation of PoiCategory from database data
     *
     * @param cursor
     * @param categories Mapped categories upon which we can set category's subcategories.
     *                   Parents categories should be read before child categories !
     * @param listener
     */
    public PoiCategoryItem(Cursor cursor, HashMap<Integer, PoiCategoryItem> categories, PoiCategoryItemListener listener) {
        // The id, title and type columns feed the base category; every column read below must
        // exist in the cursor.
        super(
                cursor.getInt(cursor.getColumnIndex("category_id")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getInt(cursor.getColumnIndex("type"))
        );

        // Binding to Parent category
        if (! cursor.isNull(cursor.getColumnIndex("parent_id"))
                && categories != null) {
            // The parent must already be in the map, so rows have to be read parent first. A
            // missing parent is only logged, and the category stays without a parent.
            final int parentCategoryId = cursor.getInt(cursor.getColumnIndex("parent_id"));
            final PoiCategoryItem parent = categories.get(parentCategoryId);
            if (parent != null) {
                parent.addSubcategory(this);
            }
            else {
                MyCityLog.e(TAG, this + " can't find his parent " + parentCategoryId);
            }
        }

        mUserRating = cursor.getInt(cursor.getColumnIndex("user_rating"));
        // Any nonzero value counts as checked.
        mIsChecked = cursor.getInt(cursor.getColumnIndex("is_checked")) != 0;

        // Set identifier used to search for image
        mIdentifier = cursor.getString(cursor.getColumnIndex("identifier"));

        // Runs last so the listener set exists before the first subscription.
        init(listener);
    }

    /**
     * Creation of PoiCategory from a raw category object of the data model
     *
     * @param rawPoiCategory
     * @param listener
     */
    public PoiCategoryItem(AbstractJsonStruct.AbstractObject.Category rawPoiCategory, PoiCategoryItemListener listener, Context context) {
        super(rawPoiCategory);
        // Categories built from JSON start checked and with no rating, so they show the default of
        // 3.
        mIsChecked = true;
        mUserRating = UNDEFINED;

        init(listener);
    }

    private void init(PoiCategoryItemListener listener) {
        // Each category owns a fresh listener set; a null listener is not added.
        mListeners = new HashSet<>();

        if (listener != null) {
            subscribe(listener);
        }
    }

    public Set<PoiItem> getPois(Comparator<PoiItem> comparator) {
        return getElements(comparator, true);
    }

    public int size(VisitItem visit) {
        // Counts this category's elements that are also steps of the visit.
        return SetOperators.intersection(getElements(null, true), visit.getSteps()).size();
    }

    /**
     * Recurses up the parent chain, so the root's rating or default overrides any rating stored on
     * a child. Example: a child set to 5 whose parent has no parent and no rating returns 3.
     */
    public int getUserRating() {
        // If user rating for this category is overriden in parent
        if (getParent() != null) {
            return getParent().getUserRating();
        }
        // If this category's rating has been edited
        else if (mUserRating != UNDEFINED) {
            return mUserRating;
        }
        // By default user gives 3 stars
        else {
            return 3;
        }
    }

    public void setUserRating(int userRating) {
        // Negative values clamp to 0; other values wrap modulo 6, so 5 stays 5, 6 becomes 0 and 7
        // becomes 1. Listeners are notified even when the value is unchanged.
        if (userRating < USER_RATING_MIN) mUserRating = USER_RATING_MIN;
        else mUserRating = userRating % (USER_RATING_MAX + 1);

        broadcastOnChangedRating();
    }

    public boolean isChecked() {
        return mIsChecked;
    }
    public void setChecked(boolean isChecked) {
        // Toggles only on a real change, so listeners hear nothing when the state already matches.
        if (isChecked != mIsChecked) {
            setChecked();
        }
    }
    /**
     * Flips the flag, notifies listeners, then returns the new state.
     */
    public boolean setChecked() {
        mIsChecked = !mIsChecked;
        broadcastOnChangedChecked();

        return mIsChecked;
    }


    public void subscribe(PoiCategoryItemListener listener) {
        // Backed by a set, so subscribing the same listener twice does not notify it twice.
        mListeners.add(listener);
    }

    public void unsubscribe(PoiCategoryItemListener listener) {
        mListeners.remove(listener);
    }


    private void broadcastOnChangedRating() {
        for (PoiCategoryItemListener listener : mListeners) {
            listener.onChangedCategoryRating(this);
        }
    }

    private void broadcastOnChangedChecked() {
        for (PoiCategoryItemListener listener : mListeners) {
            listener.onChangedCategoryChecked(this);
        }
    }

}
