package com.taldenor.mycity.core.ui;

import android.support.annotation.NonNull;

/**
 * Implemented by screens that report a view to analytics when they resume.
 */
public interface MyCityAnalyticsTracker {
    /**
     * Defines the Screen Name for the Tracker
     * It is used to log which screen is used by the visitor.
     *
     * @return The Screen name of the Layout
     */
    @NonNull
    String getTrackingScreenName();
}
