/*
 * Shows the media categories screen: a themed header action row that opens
 * LivingTraditionsActivity, above a ListPlaceholderFragment that gets its list view and empty view
 * from this activity through the provider interfaces it implements. The fragment is added only on
 * first creation. The list is built from MediaItemManager's child categories, with the
 * details-screen intent handed to the adapter. getEmptyView lazily creates the text shown when
 * there are no categories.
 */
package com.taldenor.mycity.gruyere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.data.MediaCategoryItem;
import com.taldenor.mycity.core.data.MediaItemManager;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.adapter.CategoriesAdapter;
import com.taldenor.mycity.gruyere.ui.helper.ActionRow;
import com.taldenor.mycity.gruyere.ui.helper.ListPlaceholderFragment;

import java.util.ArrayList;

public class MediaCategoriesActivity extends AbstractGruyereActivity implements
        ListPlaceholderFragment.ListPlaceholderFragmentProvider,
        ListPlaceholderFragment.ListPlaceholderFragmentProviderEmptyView {

    /**
     * Created lazily by getEmptyView and reused afterwards; getHeaderListView attaches whatever
     * this holds at that moment as the list's empty view.
     */
    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On qualifie l'activité par son titre.
        setNavigationUpTitle(R.string.mediacategories_navigation_up);

        FrameLayout containerHeader = (FrameLayout) findViewById(R.id.container_header);

        // The ContextThemeWrapper applies the ActionRow_LivingTraditionsTheme style to the row
        // alone, leaving the activity's own theme unchanged.
        ActionRow actionView =
                new ActionRow(new ContextThemeWrapper(this, R.style.ActionRow_LivingTraditionsTheme));

        actionView.viewHolder.label.setText(R.string.living_traditions_presentation_action_open);
        // Kept so the anonymous listener can pass the activity as the Intent context, since inside
        // onClick this refers to the listener.
        final MediaCategoriesActivity ctx = this;
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, LivingTraditionsActivity.class);
                startActivity(intent);
            }
        });

        containerHeader.addView(actionView);

        // On instancie le fragment de la liste.
        if (savedInstanceState == null) {
            // Runs only on first creation: on recreation the fragment manager re-adds the saved
            // fragment, so adding here too would put a second list in the container.
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.container, new ListPlaceholderFragment())
                    .commit();
        }
    }

    // Implementing Fragment Provider

    @Override
    public HeaderListView getHeaderListView() {

        HeaderListView listView = new HeaderListView(this);

        // Copies the manager's child categories into a new ArrayList, so the adapter holds its own
        // list rather than the manager's collection.
        java.util.List<MediaCategoryItem> items = new ArrayList<MediaCategoryItem>(MediaItemManager
                .getInstance().getChildCategories());

        Intent intent = new Intent(this, LivingTraditionDetailsActivity.class);
        // The adapter receives the list title, the copied categories, the MEDIAS row layout and
        // the intent aimed at LivingTraditionDetailsActivity.
        CategoriesAdapter<MediaCategoryItem> adapter = new CategoriesAdapter<MediaCategoryItem>(this,
                R.string.living_traditions_list_title, items,
                CategoriesAdapter.ERowLayout.MEDIAS, intent);
        listView.setAdapter(adapter);
        listView.getListView().setEmptyView(mTextView);

        return listView;

    }

    @Override
    public View getEmptyView() {
        // Built once on the first call, so later calls return the same view: 18sp text with 20
        // pixels of padding on each side.
        if (mTextView == null) {
            mTextView = new TextView(this);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTextView.setPadding(20, 20, 20, 20);
            mTextView.setText(R.string.no_multimedia);
        }
        return mTextView;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Screen name reported by the base activity's tracking.
        return "List medias categories";
    }

}
