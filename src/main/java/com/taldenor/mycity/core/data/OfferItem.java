/*
 * Wraps a server offer: it copies the id and dates, picks the title and description for the app's
 * locale, and looks up the linked POI. When that POI exists, each newly built instance adds itself
 * to it. Equality and hashing use the id alone. StartTimeComparator sorts offers by start, end,
 * POI title and then id.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;

import com.taldenor.mycity.core.MyCityApplication;
import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class OfferItem {
    private final int mId;
    private final DateTime mStart;
    private final DateTime mEnd;
    private final PoiItem mPoi;
    private final String mDescription;
    private final String mTitle;
    private final AbstractObject.Offer mRawOffer;

    public OfferItem(AbstractObject.Offer offer){
        mId = offer.getId();
        mStart = offer.getStart();
        mEnd = offer.getEnd();
        // mPoi is null when the POI manager returns no POI for this id.
        mPoi = PoiItemManager.getInstance().get(offer.getPoiId().intValue());
        // The text is chosen once, for the locale at construction, and is not re-read if the
        // locale changes later.
        mDescription = offer.getDescription(MyCityApplication.INSTANCE.getResources().getConfiguration().locale);
        mTitle = offer.getTitle(MyCityApplication.INSTANCE.getResources().getConfiguration().locale);
        if (mPoi!=null) mPoi.addOfferItem(this);

        mRawOffer = offer;
    }

    public int getId() { return mId; }
    /**
     * A missing date becomes 0, so in the comparator an open start sorts before any dated start.
     */
    public Long getStartTimestamp() { return mStart==null?0:mStart.getMillis(); }
    public Long getEndTimestamp() { return mEnd==null?0:mEnd.getMillis(); }

    @Override public boolean equals(Object o) { return o instanceof OfferItem && ((OfferItem) o).mId==mId; }
    @Override public int hashCode() { return mId ; }
    @Nullable public PoiItem getPoi() { return mPoi; }
    public String getDescription() { return mDescription; }
    public DateTime getStart () { return mStart; }
    public DateTime getEnd () { return mEnd; }
    /**
     * Builds one of four forms: "start to end", "from start", "until end", or the no-limit text,
     * each date formatted as dd.MM.yyyy.
     */
    public String getDates (Context context) {
        String st = mStart!=null?mStart.toString("dd.MM.yyyy"):null;
        String en = mEnd!=null?mEnd.toString("dd.MM.yyyy"):null;
        if (st!=null && en!=null) return st+" "+context.getString(R.string.to)+" "+en;
        if (st!=null) return context.getString(R.string.from)+" "+st;
        if (en!=null) return context.getString(R.string.until)+" "+en;
        return context.getString(R.string.date_no_limit);
    }

    public String getTitle() { return mTitle; }
    public List<AbstractObject.Offer.Discount> getDiscounts() { return mRawOffer.getDiscounts(); }

    /**
     * Compares against the current instant, not the calendar day, and a missing bound counts as
     * open.
     */
    public boolean activeToday() {
        if (mStart==null) return mEnd==null || mEnd.isAfterNow();
        if (mEnd==null) return mStart.isBeforeNow();
        return mStart.isBeforeNow() && mEnd.isAfterNow();
    }

    @Override public String toString() { return getPoi()+" "+ getTitle(); }

    public static class StartTimeComparator implements Comparator<OfferItem> {
        private final Context mContext;

        public StartTimeComparator(Context context) { mContext = context;}

        /**
         * Orders by start, then end, then POI title (an offer without a POI first), then id
         * descending. Equal offers return 0 first.
         */
        @Override
        public int compare(OfferItem lhs, OfferItem rhs) {
            if (lhs.equals(rhs)) return 0;
            // The difference is kept as a long and reduced to -1 or 1 before the int cast, so
            // large millisecond gaps cannot overflow.
            long dst = lhs.getStartTimestamp() - rhs.getStartTimestamp();
            if (dst == 0) // Same start time
                dst = lhs.getEndTimestamp() - rhs.getEndTimestamp() ;
            // An offer without a POI sorts before one with a POI; two POIs compare by title.
            if (dst == 0 && (lhs.mPoi!=null || rhs.mPoi!=null)) // Same end time
                dst = lhs.mPoi==null ? -1 : rhs.mPoi==null ? 1 : lhs.mPoi.getTitle(mContext).compareTo(rhs.mPoi.getTitle(mContext));
            // A full tie falls back to descending id: for ids 5 and 8, 8 − 5 = 3 > 0, so offer 5
            // sorts after offer 8.
            return (int) (dst == 0 ? rhs.getId() - lhs.getId() :
                    (dst < 0 ? -1 :
                            1));
        }
    }
}
