package com.taldenor.mycity.core.adapters;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.ui.UICellItem;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

/**
 * Abstract list element for an event: a {@link PoiItem} holding everything but the dates, plus a start and an end date.
 */
public abstract class EventListViewItem implements ListViewItem, Comparable<EventListViewItem>, UICellItem {

    /** Contains everything but the dates */
    private PoiItem mPoi;

    /**
     * Both dates must be non-null: getReadablePeriod, compareTo, equals and hashCode dereference
     * them.
     */
    private DateTime mStartDate;
    private DateTime mEndDate;

    /** Pattern to show dates in the UI */
    private final String PATTERN = "dd.MM.yyyy";

    /** Behavior we have chosen for comparison who return 0 */
    private static final int DEFAULT_EQUALITY_BEHAVIOR = 0;

    /**
     * Returns a new instance of {@link EventListViewItem}.
     * <p/>
     * Two {@link EventListViewItem} are considered equal if they have the same {@link PoiItem#getId()}, and the same start/end dates
     *
     * @param poi       {@link PoiItem} which represent everything but the start/end dates of this event
     * @param startDate Start date of this event
     * @param endDate   End date of this event
     */
    public EventListViewItem(PoiItem poi, DateTime startDate, DateTime endDate) {
        mPoi = poi;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public PoiItem getPoi() {
        return mPoi;
    }

    public void setPoi(PoiItem poi) {
        this.mPoi = poi;
    }

    public DateTime getStartDate() {
        return mStartDate;
    }

    public DateTime getEndDate() {
        return mEndDate;
    }

    /**
     * Returns a {@link String} representation of the current {@link EventListViewItem} with start and end dates
     *
     * @return a {@link String} representation of the current {@link EventListViewItem} with start and end dates
     */
    public String getReadablePeriod() {
        // Renders as two day.month.year dates joined by " - ", for example "01.06.2015 -
        // 30.06.2015".
        return mStartDate.toString(PATTERN) + " - " + mEndDate.toString(PATTERN);
    }

    @Override
    public int compareTo(@NonNull EventListViewItem elem) {
        // Equal items return 0 first, so the ordering stays consistent with equals.
        if (equals(elem)) {
            return 0;
        } else {
            // The millisecond difference stays a long and is reduced to -1 or 1 below, because
            // casting it to int could overflow and flip the sign.
            long startDiff = getStartDate().getMillis() - elem.getStartDate().getMillis();
            if (startDiff == 0) {
                // Same start date: order by poi id so that different events are not considered equal
                return getPoi().getId() - elem.getPoi().getId();
            } else {
                if (startDiff < 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }

    @Override
    public String getCover() {
        return mPoi.getCover();
    }

    @Override
    public String getTitle(Context context) {
        return mPoi.getTitle(context);
    }

    @Override
    public String getLead(Context context) {
        return mPoi.getLead(context);
    }

    @Override
    public int getId() {
        return mPoi.getId();
    }

    @Override
    public Class getType() {
        // This is the runtime subclass, so each concrete event class reports its own type.
        return getClass();
    }

    @Override
    public int getViewType() {
        // Events are always shown as regular item rows, never as separators.
        return ERowType.TYPE_ITEM.getValue();
    }

    @Nullable
    @Override
    public Location getLocation() {
        // Events carry no location of their own.
        return null;
    }

    /**
     * Compare an instance of {@link EventListViewItem} with another.
     * They are equal if they have the same id and the same start and end dates.
     *
     * @param other Other {@link EventListViewItem} to compare this with
     * @return true if the two {@link ListViewItem} are equal, false otherwise
     */
    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;

        if (other == this)
            return true;

        if (!(other instanceof EventListViewItem))
            return false;

        EventListViewItem otherItem = (EventListViewItem) other;
        // Dates are compared by their instant in milliseconds, so two DateTimes with different
        // time zones for the same instant count as equal here.
        return otherItem.getId() == getId() && otherItem.getStartDate().getMillis() == getStartDate().getMillis() && otherItem.getEndDate().getMillis() == getEndDate().getMillis();
    }


    /**
     * Returns the hash of this {@link EventListViewItem}.
     *
     * @return hash of this {@link EventListViewItem}
     */
    @Override
    public int hashCode() {
        int hash = 17;
        int prime = 31;
        hash = hash * prime + getId();
        // Hashed by instant, as equals compares them, whatever their time zones.
        hash = hash * prime + Long.valueOf(getStartDate().getMillis()).hashCode();
        hash = hash * prime + Long.valueOf(getEndDate().getMillis()).hashCode();
        return hash;
    }


    @Override
    public String getCategoryIdentifier() {
        return mPoi.getCategoryIdentifier();
    }
}
