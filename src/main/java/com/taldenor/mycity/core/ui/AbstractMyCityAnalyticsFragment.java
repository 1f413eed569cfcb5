/*
 * Base support fragment that reports each resume as a screen view to the hosting activity's
 * application when it is a MyCityApplication, using getTrackingScreenName.
 */
package com.taldenor.mycity.core.ui;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.taldenor.mycity.core.MyCityApplication;

public abstract class AbstractMyCityAnalyticsFragment extends Fragment implements MyCityAnalyticsTracker {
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
                Log.e("MyCityAnalyticsFragment", application.getClass().getName() + " does not extend MyCityApplication.");
            }
        }

    }

}
