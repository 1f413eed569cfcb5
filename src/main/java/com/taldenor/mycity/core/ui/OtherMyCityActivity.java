/*
 * Lists the other apps returned by MyCityApi.getMobileApps, leaving out the running app, and opens
 * an app's URL when its row is tapped. The request starts on every onStart. A network error shows
 * a dialog that cannot be cancelled, whose OK button finishes the activity; success installs a new
 * ListApplications adapter built from the response. The adapter drops the entry whose id equals
 * DataManager's mobile app id. It serves rows from the remaining list, reusing row views through a
 * ViewHolder kept in each view's tag.
 */
package com.taldenor.mycity.core.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityApplication;
import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import java.util.LinkedList;
import java.util.List;

public class OtherMyCityActivity extends ListActivity {

    @Override
    protected void onStart() {
        super.onStart();

        // This runs each time the activity becomes visible, so returning to it fetches the list
        // again and replaces the adapter.
        MyCityApi.getMobileApps(new MyCityApi.Handler() {
            @Override
            public void onError(NetworkError networkError) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OtherMyCityActivity.this);
                // The dialog cannot be cancelled, so the only way out is OK, which closes the
                // activity.
                builder.setMessage(R.string.offline)
                        .setCancelable(false)
                        .setTitle(R.string.error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.create().show();
            }

            @Override
            public void callback(NetworkSuccess networkSuccess) {

                // The response object is cast to the MobileApps list type, and its list, which may
                // be null, is given to the adapter.
                setListAdapter(new ListApplications(((AbstractJsonStruct.AbstractList.MobileApps) networkSuccess.getJsonObject()).getList()));
            }
        }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics
        Application application = getApplication();
        // The screen is tracked only when the Application object is a MyCityApplication.
        if (application instanceof MyCityApplication) {
            ((MyCityApplication) application).sendScreen("Other MyCity Apps");
        }
    }

    /**
     * An adapter over one list of apps that is changed only inside the constructor; observer
     * registration is a no-op.
     */
    class ListApplications implements ListAdapter {

        private final List<AbstractJsonStruct.AbstractObject.MobileApp> mApps;

        public ListApplications(List<AbstractJsonStruct.AbstractObject.MobileApp> apps) {
            // A null list becomes an empty one. Otherwise the caller's list itself is kept and
            // edited below.
            mApps = (apps == null) ? new LinkedList<AbstractJsonStruct.AbstractObject.MobileApp>() : apps;
            // Finds the first app with the current app's id. If no app matches, index stays -1 and
            // the list is left untouched.
            int index = -1;
            int i = 0;
            for (final AbstractJsonStruct.AbstractObject.MobileApp app : mApps) {
                if (app.getId() == DataManager.getInstance().getMobileAppId()) {
                    index = i;
                    break;
                }
                i++;
            }
            // index is an int, so this calls List.remove(int) and removes by position.
            if (index != -1)
                mApps.remove(index);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Row ids are the app ids, which hasStableIds reports as stable.
         */
        @Override
        public long getItemId(int position) {
            return mApps.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Inflates a row only when no recycled view is offered; otherwise it reuses the holder
         * stored in the view's tag. Each bind sets the title, starts an icon download into the
         * image view and installs a click listener for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View root;
            final ViewHolder viewHolder;
            if (convertView == null) {
                root = getLayoutInflater().inflate(R.layout.list_applications_item, parent, false);
                viewHolder = new ViewHolder(root);
                root.setTag(viewHolder);
            } else {
                root = convertView;
                viewHolder = (ViewHolder) root.getTag();
            }
            AbstractJsonStruct.AbstractObject.MobileApp application = mApps.get(position);
            viewHolder.textView.setText(application.getDefaultTitle());
            ImageDownloader.Params params = new ImageDownloader.Params(application.getIcon(),
                    viewHolder.imageView, ImageDownloader.SIZE.SIZE_640_DEFAULT);
            ImageDownloader.download(params);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is looked up at click time from the captured position and sent with
                    // ACTION_VIEW, so the system picks which app opens it.
                    String url = mApps.get(position).getUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            return root;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mApps.size() == 0;
        }

        /**
         * Holds the title and image views, looked up once for each inflated row.
         */
        public class ViewHolder {
            public TextView textView;
            public ImageView imageView;

            public ViewHolder(View view) {
                textView = (TextView) view.findViewById(R.id.list_application_item_title);
                imageView = (ImageView) view.findViewById(R.id.list_application_item_image);
            }
        }
    }
}
