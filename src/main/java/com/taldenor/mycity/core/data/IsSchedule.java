/*
 * Declares start and end as longs, plus an int label.
 */
package com.taldenor.mycity.core.data;

@SuppressWarnings("unused")
public interface IsSchedule {
    long getStart();

    long getEnd();

    int getLabel();
}
