/*
 * Base activity that reports each resume as a screen view, under the name the subclass returns
 * from getTrackingScreenName, when the application object is a MyCityApplication.
 */
package com.taldenor.mycity.core.ui;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.taldenor.mycity.core.MyCityApplication;

abstract public class AbstractMyCityAnalyticsActivity extends AppCompatActivity implements MyCityAnalyticsTracker {
    @Override
    protected void onResume() {
        super.onResume();
        final Application application = this.getApplication();
        if (application instanceof MyCityApplication) {
            ((MyCityApplication) application).sendScreen(getTrackingScreenName());
        } else {
            // Any other application class is only logged as an error, and the screen goes
            // unreported.
            if (application != null) {
                Log.e("MyCityAnalyticsActivity", application.getClass().getName() + " does not extend MyCityApplication.");
            }
        }
    }
}
