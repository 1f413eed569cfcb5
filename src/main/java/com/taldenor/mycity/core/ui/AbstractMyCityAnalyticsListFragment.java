/*
 * Same resume-time screen reporting as the other tracking bases, but built on the framework
 * ListFragment, not the support one.
 */
package com.taldenor.mycity.core.ui;

import android.app.Application;
import android.app.ListFragment;
import android.util.Log;

import com.taldenor.mycity.core.MyCityApplication;

public abstract class AbstractMyCityAnalyticsListFragment extends ListFragment implements MyCityAnalyticsTracker {
    @Override
    public void onResume() {
        super.onResume();
        final Application application = this.getActivity().getApplication();
        if (application instanceof MyCityApplication) {
            ((MyCityApplication) application).sendScreen(getTrackingScreenName());
        } else {
            // Any other application class is only logged as an error, and the screen goes
            // unreported.
            if (application != null) {
                Log.e("MyCityAnalyticsListFragment", application.getClass().getName() + " does not extend MyCityApplication.");
            }
        }

    }

}
