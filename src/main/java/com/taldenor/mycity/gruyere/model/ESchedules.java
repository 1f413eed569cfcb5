/*
 * Defines three consecutive, non-overlapping time windows as start and end values in milliseconds,
 * each paired with a label string resource, and lets any constant act as a comparator that orders
 * schedules by their start value.
 */
package com.taldenor.mycity.gruyere.model;

import android.text.format.DateUtils;

import com.taldenor.mycity.core.data.IsSchedule;
import com.taldenor.mycity.gruyere.R;

import java.util.Comparator;

public enum ESchedules implements IsSchedule, Comparator<IsSchedule> {
    TODAY(0, DateUtils.DAY_IN_MILLIS, R.string.agenda_label_today),
    WEEK(DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, R.string.agenda_label_week),
    /**
     * MONTH ends at four weeks, i.e. 28 days, not a calendar month; each window starts exactly
     * where the previous one ends.
     */
    MONTH(DateUtils.WEEK_IN_MILLIS, DateUtils.WEEK_IN_MILLIS * 4, R.string.agenda_label_month);

    private final long mStart;
    private final long mEnd;
    private final int mRes;

    ESchedules(long pStart, long pEnd, int pRes) {
        mStart = pStart;
        mEnd = pEnd;
        mRes = pRes;
    }

    @Override
    public long getStart() {
        return mStart;
    }

    @Override
    public long getEnd() {
        return mEnd;
    }

    @Override
    public int getLabel() {
        return mRes;
    }

    @Override
    public int compare(IsSchedule lhs, IsSchedule rhs) {
        return Long.compare(lhs.getStart(), rhs.getStart());
    }
}
