/*
 * Base for categorized items that carry a localized description, a list of opening periods and a
 * favorite flag. The constructor builds a PeriodItem from each of the raw object's periods and
 * logs and drops any that throw InvalidParameterException. Schedule checks treat an item with no
 * periods as always open; otherwise they ask each period in turn. The favorite flag can be set
 * only from within the package, so the manager can keep it in step with its favorites set.
 */
package com.taldenor.mycity.core.data;

import android.support.annotation.NonNull;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.helpers.comparators.AbstractTouristicObjectItemsComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.ui.UICellItem;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public abstract class AbstractTouristicObjectItem<T extends AbstractTouristicObjectItem,
		U extends AbstractJsonStruct.AbstractObject.AbstractTouristicObject,
		V extends AbstractCategoryItem,
		W extends AbstractTouristicObjectItemsComparators
		>
		extends AbstractCategorizedItem<T, U, V>
		implements UICellItem{
	private static String TAG = "AbstractTouristicObjectItem";

	private boolean mIsFavorite = false;

	protected final String mDescription;
	protected List<PeriodItem> mOpeningPeriods;

	AbstractTouristicObjectItem(U rawObject, V category) {
		super(rawObject, category);
		mDescription = rawObject.getDescription(Helpers.getLocale());
		initPeriods();
	}

	@Override
	public int getId() {
		return getRawObject().getId();
	}

	public Class getType(){
		return this.getClass();
	}

	// Getters

	public String getDescription(){
		return mDescription;
	}

	public List<PeriodItem> getOpeningPeriods() {
		return mOpeningPeriods;
	}

	// Schedule Checkers

	public boolean isOpen(){
		return isOpenAt(DateTime.now());
	}

	public boolean isOpenAt(@NonNull DateTime date){
		// With no periods the item counts as open at any time; otherwise the result is true as
		// soon as one period reports open.
		if(mOpeningPeriods.isEmpty()) return true;
		for(PeriodItem openingPeriod : mOpeningPeriods){
			if (openingPeriod.isOpenAt(date)) return true;
		}
		return false;
	}

	public boolean isOpenIn(DateTime from, DateTime to){
		if(mOpeningPeriods.isEmpty()) return true;
		for(PeriodItem openingPeriod : mOpeningPeriods){
			if (openingPeriod.isOpenIn(from, to)) return true;
		}
		return false;
	}

	public <S extends Enum & IsSchedule & Comparator<IsSchedule>> boolean isOpenIn(S sched) {
		// The base date is the start of today in the default time zone.
		return isOpenIn(sched, new DateTime().withTimeAtStartOfDay());
	}

	public <S extends Enum & IsSchedule & Comparator<IsSchedule>> boolean isOpenIn(S sched, DateTime date) {
		// Both schedule durations are added once to the base date. For example, midnight with a
		// start of 8h and an end of 12h checks 08:00 to 12:00.
		return isOpenIn(date.withDurationAdded(sched.getStart(), 1), date.withDurationAdded(sched.getEnd(), 1));
	}

	@Nullable
	public DateTime getNextOpening(){
		return getNextOpening(DateTime.now());
	}

	@Nullable
	public DateTime getNextOpening(@NonNull DateTime date) {
		// Unlike the open checks, no periods gives null here, not "always". Otherwise the result
		// is the earliest non-null candidate: 10:00, null and 09:00 give 09:00, and if every
		// candidate is null the result is null.
		if(mOpeningPeriods.isEmpty()) return null;
		DateTime closest = null;
		for(PeriodItem openingPeriod : mOpeningPeriods){
			DateTime tmp = openingPeriod.getNextOpening(date);
			if( tmp != null){
				if (closest == null) {
					closest = tmp;
				} else {
					if(tmp.isBefore(closest)) closest = tmp;
				}
			}
		}
		return closest;
	}

	// Favorites Management
	public boolean isFavorite(){
		return mIsFavorite;
	}

	// Favorites Setters
	void setFavorite(){
		mIsFavorite = true;
	}

	void unsetFavorite(){
		mIsFavorite = false;
	}

	// Private

	// Init helpers

	private void initPeriods() {
		// A null periods list leaves this list empty, which the schedule checks read as open at
		// any time.
		mOpeningPeriods = new ArrayList<>();
		if(this.getRawObject().getPeriodsList() != null) {
			for (AbstractJsonStruct.AbstractObject.Period p : getRawObject().getPeriodsList()) {
				try {
					PeriodItem pi = new PeriodItem(p);
					mOpeningPeriods.add(pi);
				} catch (InvalidParameterException e){
					MyCityLog.e(TAG+"#initPeriods", e, "Failed to parse period "+p.getId());
				}
			}
		}
	}
    /**
     * Lets an item reach the manager that owns it, for example to toggle its favorite state.
     */
    public abstract AbstractTouristicObjectItemManager<T, V, W> getManager();
}
