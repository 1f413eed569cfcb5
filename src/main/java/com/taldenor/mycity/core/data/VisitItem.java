/*
 * Tour item built from a parsed visit, holding its duration, length, ordered POI steps, starting
 * points and group flags. At construction convertSteps resolves each raw step to a PoiItem through
 * PoiItemManager, so the POIs must already be loaded there. It also builds a per-category index of
 * the steps. The sorted getters copy steps or categories into a TreeSet whose comparator is the
 * caller's, or the natural one when the caller passes null, then return them as a new list. Text
 * fields are read from the raw object in the context's locale.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SetOperators;
import com.taldenor.mycity.core.helpers.comparators.PoiCategoryItemComparators;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;
import com.taldenor.mycity.core.helpers.comparators.VisitItemComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class VisitItem extends AbstractTouristicObjectItem<VisitItem, AbstractJsonStruct.AbstractObject.Visit, VisitCategoryItem, VisitItemComparators> {

    // Duration of the tour in minutes
    private final int mDuration;
    // Length of the tour
    private final float mLength;

    // Steps of the tour as POI
    private final LinkedList<PoiItem> mSteps;
    /**
     * Steps grouped by their POI category, keeping the step order within each list.
     */
    private final HashMap<PoiCategoryItem, List<PoiItem>> mStepsByCategories;

    /**
     * Subset of mSteps whose raw step is flagged as a start.
     */
    private final LinkedList<PoiItem> mStarts;
    private boolean isInGT;
    private boolean isInOeuno;
    private boolean isInSuissemobile;

    /**
     * The step containers are created before convertSteps runs, because it fills them.
     */
    public VisitItem(AbstractJsonStruct.AbstractObject.Visit visit, VisitCategoryItem category) {
        super(visit, category);

        mDuration = visit.getDuration();
        mLength = visit.getLength();

        mSteps = new LinkedList<>();
        mStepsByCategories = new HashMap<>();

        mStarts = new LinkedList<>();

        // Store the POIs in private fields
        convertSteps();

        isInGT = false;
        isInOeuno = false;
        isInSuissemobile = false;
        // Each flag is set when any group of the visit has the matching identifier, so a visit can
        // carry several flags at once.
        for (AbstractJsonStruct.AbstractObject.VisitGroup visitGroup : visit.getGroups()) {
            if (visitGroup.getIdentifier().equals("baladesoenotouristiques")) {
                isInOeuno = true;
            }
            if (visitGroup.getIdentifier().equals("gt_all")) {
                isInGT = true;
            }
            if (visitGroup.getIdentifier().equals("suissemobile")) {
                isInSuissemobile = true;
            }
        }
    }
    
    public boolean isInGT() {
        return isInGT;
    }
    
    public boolean isInOeuno() {
        return isInOeuno;
    }
    
    public boolean isInSuissemobile() {
        return isInSuissemobile;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Formats minutes as hours and zero-padded minutes. For example 135 gives "2h15" and 65 gives
     * "1h05". A duration of 0 gives "- h".
     */
    public String getDurationStr() {
        if (mDuration != 0) {
            return String.format(Helpers.getLocale(), "%1$dh%2$02d", (mDuration / 60), (mDuration % 60));
        } else {
            return "- h";
        }
    }

    public float getLength() {
        return mLength;
    }

    /**
     * A step whose POI id is not found in PoiItemManager is skipped, so mSteps can hold fewer
     * entries than the raw step list. A POI used by two steps is added twice.
     */
    private void convertSteps() {
        for (AbstractJsonStruct.AbstractObject.Step step : getRawObject().getSteps()) {
            // Convert each step into a POI
            PoiItem poiItem = PoiItemManager.getInstance().get(step.getPoi().getId());
            if (poiItem != null) {
                mSteps.add(poiItem);

                // Store the starting points in a dedicated container
                if (step.isStart()) {
                    mStarts.add(poiItem);
                }

                PoiCategoryItem categoryItem = poiItem.getCategory();
                if (!mStepsByCategories.containsKey(poiItem.getCategory())) {
                    mStepsByCategories.put(categoryItem, new LinkedList<PoiItem>());
                }
                mStepsByCategories.get(categoryItem).add(poiItem);
            }
        }
    }

    /**
     * Counts the steps that also appear among the category's elements.
     */
    public int size(PoiCategoryItem category) {
        return SetOperators.intersection(mSteps, category.getElements(null, true)).size();
    }

    public PoiItem getStep(int position) {
        return mSteps.get(position);
    }

    public List<PoiItem> getSteps() {
        return mSteps;
    }

    /**
     * The TreeSet drops steps that the comparator considers equal, so repeated POIs appear once in
     * the result.
     */
    public List<PoiItem> getSteps(Comparator<PoiItem> comparator) {
        TreeSet<PoiItem> sortedElements = initTree(comparator, PoiItemComparators.natural());
        sortedElements.addAll(mSteps);
        return new ArrayList<>(sortedElements);
    }

    /**
     * A category with no steps in this visit gives an empty list instead of null.
     */
    public List<PoiItem> getSteps(@NonNull PoiCategoryItem category, Comparator<PoiItem> comparator) {
        if (mStepsByCategories.containsKey(category)) {
            TreeSet<PoiItem> sortedElements = initTree(comparator, PoiItemComparators.natural());
            sortedElements.addAll(mStepsByCategories.get(category));
            return new ArrayList<>(sortedElements);
        }
        return new ArrayList<>();
    }
    public List<PoiCategoryItem> getStepsCategories(Comparator<PoiCategoryItem> comparator) {
        TreeSet<PoiCategoryItem> sortedCategories = initTree(comparator, PoiCategoryItemComparators.natural);
        sortedCategories.addAll(mStepsByCategories.keySet());
        return new ArrayList<>(sortedCategories);
    }

    /**
     * Keeps step order and returns only steps whose category is checked, in a new list.
     */
    public List<PoiItem> getStepsChecked() {
        List<PoiItem> steps = new ArrayList<>();
        for (PoiItem poi : mSteps) {
            if (poi.getCategory().isChecked()) {
                steps.add(poi);
            }
        }
        return steps;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<PoiItem> getStarts() {
        return mStarts;
    }

    public List<AbstractJsonStruct.AbstractObject.Path> getPaths() {
        return getRawObject().getPaths();
    }

    @Override
    public String getCover() {
        return getRawObject().getCover();
    }

    @Override
    public String getTitle(Context context) {
        return getRawObject().getTitle(Helpers.getLocale(context));
    }

    @Override
    public String getLead(Context context) {
        return getRawObject().getLead(Helpers.getLocale(context));
    }

    @Override
    public String getCategoryIdentifier() {
        return getRawObject().getCategory().getIdentifier();
    }

    public String getDescription(Context context) {
        return getRawObject().getDescription(Helpers.getLocale(context));
    }

    public int getColor() {
        return getRawObject().getColor();
    }

    /**
     * Two visits are equal when their ids match, whatever their other data.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof VisitItem) {
            return getId() == ((VisitItem) o).getId();
        }
        return false;
    }

    public List<AbstractJsonStruct.AbstractObject.Media> getMedias() {
        return getRawObject().getMedias();
    }

    @Override
    public AbstractTouristicObjectItemManager<VisitItem, VisitCategoryItem, VisitItemComparators> getManager() {
        return VisitItemManager.getInstance();
    }


    /**
     * A visit spans many steps, so it has no single location and returns null.
     */
    @Nullable
    @Override
    public Location getLocation() {
        return null;
    }

    /**
     * Falls back to defaultComparator when the caller passes null, so each sorted getter always
     * has an ordering.
     */
    protected static <T> TreeSet<T> initTree(Comparator<T> comparator, Comparator<T> defaultComparator) {
        if (comparator == null) {
            comparator = defaultComparator;
        }
        return new TreeSet<>(comparator);
    }
}
