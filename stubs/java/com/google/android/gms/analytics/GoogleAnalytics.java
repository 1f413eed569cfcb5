// Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service that is not
// rebuilt here: its trackers record their hits in memory and log them; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private boolean mDryRun;

    private GoogleAnalytics(Context pContext) {
        mContext = pContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context pContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(pContext.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A dry run only marks the logged hits: none is ever sent.
     */
    public void setDryRun(boolean pDryRun) {
        mDryRun = pDryRun;
    }

    boolean isDryRun() {
        return mDryRun;
    }

    /**
     * Builds a tracker from an XML configuration, {@code <string name="ga_trackingId">…</string>}
     * giving its tracking id ("&tid"). A configuration that can't be read leaves it without one.
     */
    public Tracker newTracker(int pConfigResId) {
        Tracker tracker = new Tracker(this);
        XmlResourceParser parser = mContext.getResources().getXml(pConfigResId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    tracker.set("&tid", parser.nextText());
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "Can't read the tracker configuration", e);
        } finally {
            parser.close();
        }
        return tracker;
    }
}
