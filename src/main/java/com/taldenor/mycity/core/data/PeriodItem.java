/*
 * Wraps a raw period, meaning optional start and end dates plus weekly schedules, and answers
 * opening-hour questions about it. The constructor turns each raw schedule into a ScheduleItem and
 * groups them into ordered sets keyed by day of week. Every query first checks the instant against
 * the date range through contains, where a null bound means no limit, then looks only at the
 * schedules of the matching weekday. getNextOpening searches the rest of the current day, then the
 * following six days.
 */
package com.taldenor.mycity.core.data;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.taldenor.mycity.core.data.ScheduleItem.EDayOfWeek;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class PeriodItem extends AbstractItem<AbstractJsonStruct.AbstractObject.Period> {

    private static String TAG = PeriodItem.class.getSimpleName();

    /**
     * Sentinels that contains uses in place of a null start or end, so a missing bound never
     * limits the range.
     */
    private static final DateTime MIN_DATETIME = new DateTime(Long.MIN_VALUE);
    private static final DateTime MAX_DATETIME = new DateTime(Long.MAX_VALUE);

    // Schedules are grouped by day of week only, so a period spanning several weeks is not distinguished
    private final HashMap<EDayOfWeek, TreeSet<ScheduleItem>> mSchedulesByDayOfWeek;
    private final DateTime mStartDate;
    private final DateTime mEndDate;
    /**
     * Keyed by each day's code, with one entry for every weekday that has at least one schedule;
     * entries are added only in the constructor.
     */
    private final SparseArray<EDayOfWeek> mDaysOfWeek;


    PeriodItem(AbstractJsonStruct.AbstractObject.Period rawPeriod) {
        super(rawPeriod);

        mStartDate = rawPeriod.getStartDate();
        mEndDate = rawPeriod.getEndDate();

        mDaysOfWeek = new SparseArray<>();
        // Sized to the schedule count, which is an upper bound on the number of distinct weekdays.
        mSchedulesByDayOfWeek = new HashMap<>(rawPeriod.getSchedules().size());
        for (AbstractJsonStruct.AbstractObject.Schedule rawSchedule : rawPeriod.getSchedules()) {
            final ScheduleItem itemSchedule = new ScheduleItem(rawSchedule);
            final EDayOfWeek dayOfWeek = itemSchedule.getDayOfWeek();

            // The first schedule seen for a weekday creates its set and records the day in
            // mDaysOfWeek; later schedules for that day only add to the set, ordered by
            // ScheduleItem's natural ordering.
            TreeSet<ScheduleItem> schedules = mSchedulesByDayOfWeek.get(dayOfWeek);
            if (schedules == null) {
                mDaysOfWeek.put(dayOfWeek.getDayCode(), dayOfWeek);
                mSchedulesByDayOfWeek.put(dayOfWeek, new TreeSet<ScheduleItem>());
                schedules = mSchedulesByDayOfWeek.get(dayOfWeek);
            }
            schedules.add(itemSchedule);
        }
    }

    /**
     * Same check as isOpenAt, taken at the current system time.
     */
    public boolean isOpenNow() {
        return isOpenAt(new DateTime());
    }

    public boolean isOpenAt(@NonNull DateTime dateTime) {
        // Check if it fall in period
        if (contains(dateTime)) {
            // Period is defined but not schedule so we assume it's open
            // TODO: Is this the best default value ?
            if (mSchedulesByDayOfWeek.isEmpty()) {
                // Reached only after contains has passed, so the instant must lie strictly between
                // whichever bounds are present; with no schedules at all, the period counts as
                // open across its whole range.
                if (mStartDate != null && mEndDate != null) return mStartDate.isBefore(dateTime) && mEndDate.isAfter(dateTime);
                else if (mStartDate != null) return mStartDate.isBefore(dateTime);
                else if (mEndDate != null) return mEndDate.isAfter(dateTime);
                else return true;
            }
            // Check if a schedule match the desired time
            else {
                // Only the schedules of the instant's own weekday are tried, and the first one
                // open at that time gives true.
                final EDayOfWeek dayOfWeek = EDayOfWeek.from(dateTime);
                final TreeSet<ScheduleItem> schedulesAtDay = mSchedulesByDayOfWeek.get(dayOfWeek);
                if (schedulesAtDay != null) {
                    for (ScheduleItem schedule : schedulesAtDay) {
                        if (schedule.isOpenAt(dateTime)) {
                            return true;
                        }
                    }
                }
            }
        }
        // The instant is outside the period, its weekday has no schedules, or none of them is open
        // at that time.
        return false;
    }

    public boolean isOpenIn(DateTime start, DateTime end) {
        // Overlap test: the period must start before end and end at or after start. Unlike
        // contains, this dereferences both dates directly.
        if (mStartDate.isBefore(end) && (mEndDate.isAfter(start) || mEndDate.isEqual(start))) {
            if (mSchedulesByDayOfWeek.isEmpty()) {
                return true;
            } else {
                EDayOfWeek startDay = EDayOfWeek.from(start);
                EDayOfWeek endDay = EDayOfWeek.from(end);

                ///
                /// Trying to match quickly without checking each scheduleItem one by one
                ///
                if (startDay != endDay) {
                    // Look ahead ...
                    // Match if there's a schedule at the starDay that is later than the time at start
                    TreeSet<ScheduleItem> daySchedules = mSchedulesByDayOfWeek.get(startDay);
                    // Start-day case: a schedule on the start's weekday that ends after the
                    // start's local time is enough for a match.
                    if (daySchedules != null)
                        for (ScheduleItem schedule : daySchedules)
                            if (schedule.getEndTime().isAfter(start.toLocalTime()))
                                return true;
                    // Match if there's a schedule on any of the days scanned up to the endDay
                    for (EDayOfWeek eDayOfWeek : EDayOfWeek.range(start, end))
                        if (mSchedulesByDayOfWeek.containsKey(eDayOfWeek))
                            return true;
                    // Match if there's a present day schedule that is earlier than the time at end
                    daySchedules = mSchedulesByDayOfWeek.get(endDay);
                    // End-day case: a schedule on the end's weekday that starts before the end's
                    // local time is enough for a match.
                    if (daySchedules != null)
                        for (ScheduleItem schedule : daySchedules)
                            if (schedule.getStartTime().isBefore(end.toLocalTime()))
                                return true;
                }
                ///
                /// One-by-one check
                ///
                TreeSet<ScheduleItem> daySchedules = mSchedulesByDayOfWeek.get(startDay);
                // Compares local times only, so just the start day's schedules are used; this is
                // the only check left when start and end fall on the same weekday.
                if (daySchedules != null)
                    for (ScheduleItem schedule : daySchedules)
                        if (schedule.isOpenIn(start.toLocalTime(), end.toLocalTime()))
                            return true;

                return false;
            }
        }
        return false;
    }
    /**
     * The enum's start and end offsets are each added once to the current instant, giving the
     * interval passed to the DateTime overload.
     */
    public <T extends Enum<T> & IsSchedule & Comparator<IsSchedule>> boolean isOpenIn(@NonNull T delta) {
        // TODO : correct local time deltas
        return isOpenIn(new DateTime().withDurationAdded(delta.getStart(), 1), new DateTime().withDurationAdded(delta.getEnd(), 1));
    }

    /**
     * duration is in milliseconds, since DateTime.plus(long) adds milliseconds. Both ends must lie
     * inside the period, and only the first instant's weekday schedules are consulted. A period
     * with no schedules gives false here, unlike isOpenAt.
     */
    public boolean isOpenFor(@NonNull DateTime dateTime, int duration) {
        // Check if it contains the asked time
        if (contains(dateTime) && contains(dateTime.plus(duration))) {
            // Check if the schedules match the time
            EDayOfWeek dayOfWeek = EDayOfWeek.from(dateTime);
            TreeSet<ScheduleItem> schedulesAtDay = mSchedulesByDayOfWeek.get(dayOfWeek);
            if (schedulesAtDay != null) {
                for (ScheduleItem schedule : schedulesAtDay) {
                    if (schedule.isOpenFor(dateTime.toLocalTime(), duration)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there are no schedules or no opening within the scanned days. The time is
     * set on the date found, with seconds and milliseconds zeroed.
     */
    public DateTime getNextOpening(@NonNull DateTime from) {
        if (mSchedulesByDayOfWeek.isEmpty())
            return null;

        // Look for the day in the week
        final EDayOfWeek fromDayOfWeek = EDayOfWeek.from(from);
        TreeSet<ScheduleItem> schedulesAtDay = mSchedulesByDayOfWeek.get(fromDayOfWeek);

        final LocalTime fromTime = from.toLocalTime();

        // Keeps the earliest non-null next opening among today's schedules, each asked from the
        // local time of from.
        LocalTime nextOpeningAtDay = null;
        if (schedulesAtDay != null) {
            for (ScheduleItem schedule : schedulesAtDay) {
                final LocalTime scheduleNextOpening = schedule.getNextOpening(fromTime);
                if (scheduleNextOpening != null) {
                    if (nextOpeningAtDay == null || scheduleNextOpening.isBefore(nextOpeningAtDay)) {
                        nextOpeningAtDay = scheduleNextOpening;
                    }
                }
            }
            if (nextOpeningAtDay != null) {
                return from.withTime(nextOpeningAtDay.getHourOfDay(), nextOpeningAtDay.getMinuteOfHour(), 0, 0);
            }
            // Nothing left today, search the following days
            schedulesAtDay = null;
        }

        // Look earliest open schedule
        int day = 1;
        // Scans day offsets 1 to 6 from the from weekday and stops at the first weekday that has
        // schedules; EDayOfWeek.from receives code plus offset.
        while ((schedulesAtDay == null) && (day < 7)) {
            schedulesAtDay = mSchedulesByDayOfWeek.get(EDayOfWeek.from(fromDayOfWeek.getDayCode() + day));
            ++day;
        }
        // The loop increments once past the day it found, so this restores the offset. Example:
        // from a Friday with the next schedules on Monday, the loop reads offsets 1, 2 and 3, day
        // ends at 4, and the decrement gives plusDays(3). With no match, day ends at 6 and
        // schedulesAtDay is null.
        --day;

        if (schedulesAtDay != null) {
            final DateTime openingDay = from.plusDays(day);
            // The opening time comes from the first element in that day's set ordering.
            final LocalTime openingTime = schedulesAtDay.first().getStartTime();

            return openingDay.withTime(openingTime.getHourOfDay(), openingTime.getMinuteOfHour(), 0, 0);
        }

        return null;
    }

    /**
     * Both comparisons are strict, so an instant equal to the start or end date counts as outside
     * the period.
     */
    private boolean contains(@NonNull DateTime dateTime) {

        final DateTime start = (mStartDate == null) ? MIN_DATETIME : mStartDate;
        final DateTime end = (mEndDate == null) ? MAX_DATETIME  : mEndDate;

        return dateTime.isAfter(start) && dateTime.isBefore(end);
    }

    /**
     * May be null; contains treats null as unbounded.
     */
    public DateTime getStartDate() {
        return mStartDate;
    }

    public DateTime getEndDate() {
        return mEndDate;
    }
}
