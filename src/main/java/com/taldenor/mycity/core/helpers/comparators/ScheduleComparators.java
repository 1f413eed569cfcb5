/*
 * Orders schedule entries (IsSchedule) by start time, optionally then by end time, in ascending or
 * descending direction. startDate takes the direction as a flag, ascendingStart and the nested
 * Beginning class give fixed ascending orders, and descendingStart a fixed descending one. Unlike
 * the item comparators, ties here return 0, so entries with the same times compare as equal.
 */
package com.taldenor.mycity.core.helpers.comparators;

import com.taldenor.mycity.core.data.IsSchedule;

import java.util.Comparator;

public final class ScheduleComparators {

    /**
     * Zero here means entries with identical compared times are reported equal, so a TreeSet keeps
     * only one of them.
     */
    private static final int DEFAULT_EQUALITY_BEHAVIOR = 0;

    private ScheduleComparators() {
    }

    public static Comparator<IsSchedule> startDate(boolean ascending) {
        return (a,b) -> {
            // mod flips every sign; with ascending false, a start of 10 against 20 gives mod*-1 =
            // 1, so the later start sorts first.
            int mod = (ascending) ? 1 : -1;
            if (a.getStart() < b.getStart()) {
                return mod*-1;
            } else if (a.getStart() > b.getStart()) {
                return mod;
            } else { // Same start time... let's see for ending time
                // End times only decide when starts match, in the same direction as the starts.
                if (a.getEnd() < b.getEnd()) {
                    return mod*-1;
                } else if (a.getEnd() > b.getEnd()) {
                    return mod;
                } else {
                    // mod times 0 stays 0, so full ties are equal in both directions.
                    return mod*DEFAULT_EQUALITY_BEHAVIOR;
                }
            }
        };
    }

    /**
     * Gives the same order as startDate(true), as an instance of a method-local class.
     */
    public static Comparator<IsSchedule> ascendingStart() {
        class Beginning implements Comparator<IsSchedule> {
            @Override
            public int compare(IsSchedule a, IsSchedule b) {
                if (a.getStart() < b.getStart()) {
                    return -1;
                } else if (a.getStart() > b.getStart()) {
                    return 1;
                } else { // Same start time... let's see for ending time
                    if (a.getEnd() < b.getEnd()) {
                        return -1;
                    } else if (a.getEnd() > b.getEnd()) {
                        return 1;
                    } else {
                        return DEFAULT_EQUALITY_BEHAVIOR;
                    }
                }
            }
        }

        return new Beginning();
    }

    /**
     * Only start times are compared here; entries with the same start are equal whatever their
     * end.
     */
    public static Comparator<IsSchedule> descendingStart() {
        // This local class shadows the nested Beginning inside this method, so new Beginning()
        // below builds this descending one.
        class Beginning implements Comparator<IsSchedule> {
            @Override
            public int compare(IsSchedule a, IsSchedule b) {
                if (a.getStart() < b.getStart()) {
                    return 1;
                } else if (a.getStart() > b.getStart()) {
                    return -1;
                } else {
                    return DEFAULT_EQUALITY_BEHAVIOR;
                }
            }
        }

        return new Beginning();
    }

    /**
     * Ascending by start only, with no end-time tie-break, unlike ascendingStart.
     */
    public static class Beginning implements Comparator<IsSchedule> {
        @Override
        public int compare(IsSchedule a, IsSchedule b) {
            if (a.getStart() < b.getStart()) {
                return -1;
            } else if (a.getStart() > b.getStart()) {
                return 1;
            } else {
                return DEFAULT_EQUALITY_BEHAVIOR;
            }
        }
    }
}
