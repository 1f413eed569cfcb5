/*
 * Lists partner apps, each with a title, an icon and a web address, and opens the address with
 * ACTION_VIEW when a row is tapped. onStart builds a fixed list of two PartnerApplication entries
 * and installs a new ListApplications adapter each time the activity becomes visible. The adapter
 * draws each row from the list_applications_item layout. onResume reports the screen name to
 * analytics when the application is a MyCityApplication, and logs an error otherwise.
 */
package com.taldenor.mycity.gruyere.ui;

import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityApplication;
import com.taldenor.mycity.gruyere.R;

import java.util.ArrayList;
import java.util.List;

public class PartnersActivity extends ListActivity {
    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilt on every onStart, so returning to the activity replaces the adapter with a new
        // one holding the same two entries.
        List<PartnerApplication> apps = new ArrayList<PartnerApplication>();
        // The ids 1 and 2 become the row ids from getItemId; they must stay distinct because the
        // adapter reports stable ids.
        apps.add(new PartnerApplication(1, R.string.info_partners_app_parcs, "https://play.google.com/store/apps/details?id=de.alpstein.alpregio.SchweizerPaerke", R.drawable.ic_app_parcs));
        apps.add(new PartnerApplication(2, R.string.info_partners_app_ela, "https://play.google.com/store/apps/details?id=de.alpstein.alpregio.ParcEla", R.drawable.ic_app_ela));

        ListAdapter adapter = new ListApplications(apps);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application myCityApplication = getApplication();

        // Only a MyCityApplication has sendScreen. For any other Application the screen is not
        // tracked and its class name is logged, and a null application is skipped silently.
        if (myCityApplication instanceof MyCityApplication) {
            ((MyCityApplication) myCityApplication).sendScreen("Partner Apps");
        } else if (myCityApplication != null) {
            Log.e("MyCityAnalyticsActivity", myCityApplication.getClass().getName()
                    + " don't extends MyCityApplication.");
        }
    }

    /**
     * Represents a partner application as following contents :
     * <ul>
     *     <li>An id, unique in array</li>
     *     <li>A title</li>
     *     <li>A URL where to find the stuff</li>
     *     <li>An image ressource</li>
     * </ul>
     */
    private class PartnerApplication {
        private final int mId;
        /**
         * A string resource id, not the text itself; getView passes it to setText(int).
         */
        private final int mTitle;
        private final String mUrl;
        /**
         * A drawable resource id, passed to setImageResource.
         */
        private final int mIcon;

        /**
         * Instantiate an application.
         * @param id    Id
         * @param title Title
         * @param url   url
         * @param icon  Icon
         */
        PartnerApplication(int id, int title, String url, int icon) {
            mId = id;
            mTitle = title;
            mUrl = url;
            mIcon = icon;
        }

        public int getId() {
            return mId;
        }

        public int getTitle() {
            return mTitle;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Adapter for handling list of applications in main page
     */
    class ListApplications implements ListAdapter {

        /**
         * Kept by reference, not copied. getCount, getItemId and getView all index into it, so
         * adapter positions follow list order.
         */
        private final List<PartnerApplication> mApps;

        /**
         * Builds a list of applications to display.
         * @param apps Applications to display
         */
        public ListApplications(List<PartnerApplication> apps) {
            mApps = apps;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * No observers are kept: nothing changes the list after construction, so there is never a
         * change to report.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return mApps.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only when none
            // is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_applications_item, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.list_application_item_title)).setText(mApps.get(position).getTitle());
            ((ImageView) convertView.findViewById(R.id.list_application_item_image)).setImageResource(mApps.get(position).getIcon());

            // A new listener is set on every bind, replacing the one from the row's previous
            // position, so the captured position always matches the row now shown.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = mApps.get(position).getUrl();

                    // Implicit intent: the system chooses which installed app opens the parsed
                    // address.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // True only when no partner entries were given.
            return mApps.size() == 0;
        }
    }
}
