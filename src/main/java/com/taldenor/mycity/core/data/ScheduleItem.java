/*
 * Models one opening slot: a weekday plus optional start and end times read from a raw Schedule,
 * with checks for whether a time, a range or a duration falls inside the slot. EDayOfWeek numbers
 * days 0 (Monday) to 6 (Sunday) and handles wrap-around between them. Items order by day, then
 * start time.
 */
package com.taldenor.mycity.core.data;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Schedule;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalTime;

public class ScheduleItem extends AbstractItem<Schedule> implements Comparable<ScheduleItem> {

	enum EDayOfWeek {
		MONDAY(0),
		TUESDAY(1),
		WEDNESDAY(2),
		THURSDAY(3),
		FRIDAY(4),
		SATURDAY(5),
		SUNDAY(6);

		private final int mDayCode;

		private static SparseArray<EDayOfWeek> mMap = new SparseArray<EDayOfWeek>();

		static {
			for (EDayOfWeek day : values()) {
				mMap.put(day.mDayCode, day);
			}
		}
		EDayOfWeek(int dayCode) {
			this.mDayCode = dayCode;
		};

		/**
		 * Wraps the number modulo 7, so 9 gives WEDNESDAY; a negative number leaves a negative
		 * remainder with no entry and yields null, which the constructor turns into
		 * InvalidParameterException.
		 */
		public static EDayOfWeek from(int day) {
			return mMap.get(day % mMap.size());
		}

		public static EDayOfWeek from(DateTime date) {
			// Joda numbers Monday 1 to Sunday 7, hence the minus one.
			return mMap.get(date.getDayOfWeek()-1);
		}

		public int getDayCode() {
			return mDayCode;
		}
		public EDayOfWeek yesterday() {
			// Adding the size keeps the remainder non-negative: MONDAY (0) gives (0 - 1 + 7) % 7 =
			// 6, SUNDAY.
			return mMap.get((mDayCode - 1 + mMap.size()) % mMap.size());
		}
		public EDayOfWeek tomorrow() {
			return mMap.get((mDayCode + 1) % mMap.size());
		}

		public static List<EDayOfWeek> range(EDayOfWeek from, EDayOfWeek to) {
			final ArrayList<EDayOfWeek> ret = new ArrayList<EDayOfWeek>();
			ret.add(from);
			if(to.mDayCode >= from.mDayCode && to != from) {
				for(int i=from.mDayCode; i<to.mDayCode; i++) {
					ret.add(mMap.get(i));
				}
			} else {
				for(int i=from.mDayCode; i<(to.mDayCode+mMap.size()); i++) {
					ret.add(mMap.get(i % mMap.size()));
				}
			}
			return ret;
		}

		public static List<EDayOfWeek> range(DateTime from, DateTime to) {
			// Dates more than seven days apart cover every day, listed Monday to Sunday.
			if(Days.daysBetween(from.toLocalDate(), to.toLocalDate()).getDays() > 7) {
				final ArrayList<EDayOfWeek> ret = new ArrayList<EDayOfWeek>();
				for(int i=0; i<mMap.size(); i++) {
					ret.add(mMap.get(i));
				}
				return ret;
			} else {
				return range(from(from), from(to));
			}
		}
	};
	private final EDayOfWeek mDayOfWeek;
	private final LocalTime mStartTime;
	private final LocalTime	mEndTime;

	ScheduleItem(Schedule schedule) {
		super(schedule);
		this.mDayOfWeek = EDayOfWeek.from(schedule.getDay());
		this.mStartTime = schedule.getOpening();
		this.mEndTime = schedule.getClosing();
		if(this.mDayOfWeek == null) {
			throw new InvalidParameterException("Schedule has an invalid day number");
		}
	}

	public boolean isOpenAt(DateTime at) {
		if(EDayOfWeek.from(at.getDayOfWeek()-1) == this.mDayOfWeek) {
			return isOpenAt(at.toLocalTime());
		} else {
			return false;
		}
	}

	/**
	 * Half-open slot: the start time counts as open, the end time does not.
	 */
	public boolean isOpenAt(LocalTime at) {
		if(this.mStartTime != null
		&& this.mEndTime != null) {
			return (at.isAfter(this.mStartTime) || at.isEqual(this.mStartTime)) 
					        && at.isBefore(this.mEndTime) ? true : false;
		}
		// without opening hours the place is considered always open
		return true;
	}

	/**
	 * Overlap test in which touching counts: slot 09:00-12:00 against 12:00-13:00 gives true
	 * because the slot's end equals the range's start.
	 */
	public boolean isOpenIn(LocalTime start, LocalTime end) {
		if(this.mStartTime != null
		&& this.mEndTime != null) {
			return mStartTime.isBefore(end) && (mEndTime.isAfter(start) || mEndTime.isEqual(start)) ? true : false;
		}
		return true;
	}

	/**
	 * Both bounds are included: for slot 09:00-12:00, 11:30 for 30 minutes ends at 12:00 and
	 * passes.
	 */
	public boolean isOpenFor(LocalTime at, int duration) {
		final LocalTime end = at.plusMinutes(duration);
		return (mStartTime.isBefore(at) || mStartTime.isEqual(at)) && (mEndTime.isAfter(end) || mEndTime.isEqual(end));
	}

	/**
	 * Gives the start time only while it is still ahead of at, otherwise null.
	 */
	public LocalTime getNextOpening(LocalTime at) {
		if(mStartTime.isAfter(at)) {
			return mStartTime;
		}
		return null;
	}

	public EDayOfWeek getDayOfWeek() {
		return this.mDayOfWeek;
	}
	public LocalTime getStartTime() {
		return this.mStartTime;
	}
	public LocalTime getEndTime() {
		return this.mEndTime;
	}
	/**
	 * Same day and same start time compare as 0, whatever the end times.
	 */
	@Override
	public int compareTo(@NonNull ScheduleItem another) {
		if(this.mDayOfWeek.mDayCode < another.mDayOfWeek.mDayCode) {
			return -1;
		} else if(another.mDayOfWeek.mDayCode < this.mDayOfWeek.mDayCode) {
			return 1;
		} else if(mStartTime.isBefore(another.mStartTime)) {
			return -1;
		} else if(another.mStartTime.isBefore(mStartTime)) {
			return 1;
		}
		return 0;
	}

}
