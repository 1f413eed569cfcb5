package com.taldenor.mycity.core.data;

import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * ScheduleItem represents a schedule for the week using joda objects
 * You can check whether something is open using isOpen
 *
 */
public class ScheduleItemLegacy {

    /**
     * Keys 0 to 6, with Monday as 0, matching joda's day of week (1 to 7) minus one. Each day
     * holds a list of (start, stop) pairs.
     */
    private SparseArray<List<Pair<LocalTime, LocalTime>>> weekdaysSchedules = new SparseArray<>(7);

    /**
     * Construct an empty ScheduleItem
     */
    public ScheduleItemLegacy() {
        // Every day is pre-filled with an empty list, so get(weekday) for 0 to 6 never returns
        // null.
        for (int i = 0; i < 7; i++) {
            weekdaysSchedules.put(i, new ArrayList<Pair<LocalTime, LocalTime>>());
        }
    }

    /**
     * Add a schedule fraction
     * @param weekday joda weekday numbering
     * @param startTime start time
     * @param stopTime stop time
     */
    public void addSchedule(int weekday, LocalTime startTime, LocalTime stopTime) {
        Pair<LocalTime, LocalTime> schedule = new Pair<>(startTime, stopTime);
        weekdaysSchedules.get(weekday).add(schedule);
    }

    /**
     * Both ends are exclusive: with 09:00-12:00, 09:01 matches but exactly 09:00 and 12:00 do not.
     * A pair whose stop is before its start never matches.
     */
    public boolean isTimeInSchedule(int weekday, LocalTime localTime) {
        boolean found = false;

        for(Pair<LocalTime, LocalTime> schedule : weekdaysSchedules.get(weekday)) {
            found |= (localTime.isAfter(schedule.first) && localTime.isBefore(schedule.second));
            if (found) {
                return true;
            }
        }

        return found;
    }

    public boolean isOpen(DateTime dateTime) {

        // A schedule with no hours on any day counts as always open.
        if (isSchedulesEmpty()) {
            return true;
        }

        // Converts joda's Monday=1..Sunday=7 to the 0..6 keys.
        int weekday = dateTime.getDayOfWeek() - 1;
        LocalTime localTime = dateTime.toLocalTime();

        return isTimeInSchedule(weekday, localTime);
    }

    public boolean isSchedulesEmpty() {
        for(int i = 0; i < weekdaysSchedules.size(); i++) {

            if (weekdaysSchedules.get(i).size() > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * This method is similar to isOpen
     * If the time is < than the hours of the day it returns false
     * If the time is between the hours of the day it returns true
     * If the time is greater than the hours of the day it returns false
     *
     * @param minutes extra minutes allowed after the end of each schedule
     * @return true if the current time falls in one of today's schedules
     */
    public boolean isActive(int minutes) {
        DateTime dateTime = new DateTime();
        int day = dateTime.getDayOfWeek() - 1;

        List<Pair<LocalTime, LocalTime>> schedulesForDay = weekdaysSchedules.get(day);

        // Unlike isOpen, an empty schedule counts as not active here.
        if (isSchedulesEmpty() || schedulesForDay == null) {
            return false;
        }

        for(Pair<LocalTime, LocalTime> schedule : schedulesForDay) {

            LocalTime now = dateTime.toLocalTime();

            // Only the end is extended: stop 18:00 with minutes=15 accepts times up to, but not
            // including, 18:15.
            if (now.isAfter(schedule.first) && now.isBefore(schedule.second.plusMinutes(minutes))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks day by day from startDate and returns the first start time strictly after startDate.
     * Within a day, pairs are tried in insertion order. Returns null if nothing is found before
     * endDate.
     */
    public DateTime getNextOpen(DateTime startDate, DateTime endDate) {
        for(DateTime currentDate = startDate; currentDate.isBefore(endDate); currentDate = currentDate.plusDays(1)) {
            int day = currentDate.getDayOfWeek() - 1;
            for (Pair<LocalTime, LocalTime> hours : weekdaysSchedules.get(day)) {
                DateTime nextTime = hours.first.toDateTime(currentDate);
                if (startDate.isBefore(nextTime)) {
                    return nextTime;
                }
            }        }


        return null;
    }

}
