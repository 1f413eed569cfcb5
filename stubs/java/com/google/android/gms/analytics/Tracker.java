// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics): each hit, merged with
// the tracker's own parameters, is kept in memory and logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(GoogleAnalytics pAnalytics) {
        mAnalytics = pAnalytics;
    }

    void set(String pKey, String pValue) {
        mParams.put(pKey, pValue);
    }

    public String get(String pKey) {
        return mParams.get(pKey);
    }

    /**
     * The screen ("&cd") of the hits sent from now on.
     */
    public void setScreenName(String pScreenName) {
        set("&cd", pScreenName);
    }

    public void send(Map<String, String> pHit) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(pHit);
        mHits.add(hit);
        Log.i(GoogleAnalytics.TAG, (mAnalytics.isDryRun() ? "Hit (dry run): " : "Hit: ") + hit);
    }

    /**
     * The hits sent so far, oldest first: what the service would have received.
     */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
