/*
 * Lists the info rows of InfoAdapter and, on a tap, starts the activity chosen by the row view's
 * id; the privacy screen also gets the launcher's assistant version. The fragment gives "Info" as
 * its tracking screen name.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldenor.mycity.core.ui.AboutActivity;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.core.ui.FeedbackActivity;
import com.taldenor.mycity.core.ui.LicencesActivity;
import com.taldenor.mycity.core.ui.OtherMyCityActivity;
import com.taldenor.mycity.core.ui.PrivacyActivity;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.CreditsActivity;
import com.taldenor.mycity.gruyere.ui.FaqActivity;
import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.gruyere.ui.PartnersActivity;
import com.taldenor.mycity.gruyere.ui.adapter.InfoAdapter;

/**
 * Info menu shown over Home: the rows of InfoAdapter, each opening its screen. Rows are told
 * apart by their view id.
 */
public class AboutFragment extends AbstractMyCityAnalyticsFragment {

    public static final String TAG = "AboutFragment";

    public AboutFragment() {
    }

    /**
     * No arguments are needed, so the factory only calls the empty constructor.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        ListView list = (ListView) v.findViewById(android.R.id.list);
        list.setAdapter(new InfoAdapter(getActivity()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are not used; the tapped row's view id alone picks the screen.
                openInfo(view.getId());
            }
        });

        return v;
    }

    private void openInfo(int rowId) {
        Class<?> screen;
        // Each listed row id picks one activity class; any other id returns early, so tapping such
        // a row opens nothing.
        switch (rowId) {
            case R.id.id_app_feedback:
                screen = FeedbackActivity.class;
                break;
            case R.id.id_app_faq:
                screen = FaqActivity.class;
                break;
            case R.id.id_legal_credits:
                screen = CreditsActivity.class;
                break;
            case R.id.id_more_apps_partners:
                screen = PartnersActivity.class;
                break;
            case R.id.id_app_developers:
                screen = AboutActivity.class;
                break;
            case R.id.id_app_other_mycity_apps:
                screen = OtherMyCityActivity.class;
                break;
            case R.id.id_legal_licences:
                screen = LicencesActivity.class;
                break;
            case R.id.id_legal_privacy:
                screen = PrivacyActivity.class;
                break;
            default:
                return;
        }
        // An explicit intent to an activity of this app, built from the host activity.
        Intent intent = new Intent(getActivity(), screen);
        // Class objects are compared by reference, which works because one loader holds one object
        // per class.
        if (screen == PrivacyActivity.class) {
            // Sent with the removal request: the version the launcher's assistant uses.
            intent.putExtra(PrivacyActivity.KEY_APP_VERSION, LauncherActivity.ASSISTANT_VERSION);
        }
        // Goes through the fragment, which must still be attached to its activity when the row is
        // tapped.
        startActivity(intent);
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Fixed name under which this screen is tracked.
        return "Info";
    }
}
