/*
 * Lists the POI categories to browse, each row leading to PoisListActivity. The list is built on
 * request by getHeaderListView from PoiItemManager's child categories. The agenda category is
 * removed, a made-up favorites category is added, and everything is sorted by category weight and
 * then by title. getFavoriteCategory creates that favorites category, with id -10, and
 * PoisListActivity also uses it.
 */
package com.taldenor.mycity.gruyere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.gruyere.Config;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.adapter.CategoriesAdapter;
import com.taldenor.mycity.gruyere.ui.helper.ListPlaceholderFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class PoiCategoriesActivity extends AbstractGruyereActivity
        implements ListPlaceholderFragment.ListPlaceholderFragmentProvider {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableSearch();

        setNavigationUpTitle(R.string.poicategories_navigation_up);

        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ListPlaceholderFragment())
                    .commit();
        }
    }

    /**
     * Builds the list handed out through ListPlaceholderFragmentProvider; a fresh HeaderListView
     * and adapter are made on every call.
     */
    @Override
    public HeaderListView getHeaderListView() {
        /*
         * Sort categories.
         */
        Comparator<PoiCategoryItem> weightCategorySorter = new Comparator<PoiCategoryItem>() {
            @Override
            public int compare(PoiCategoryItem c1, PoiCategoryItem c2) {
                // Weights come from Config.ECategories.from on the identifier, so every identifier
                // here, the volatile favorites one included, must map to a known category.
                int cw1 = Config.ECategories.from(c1.getIdentifier()).getWeight();
                int cw2 = Config.ECategories.from(c2.getIdentifier()).getWeight();
                // A lower weight sorts first; with weights 2 and 5 the difference is -3, so c1
                // comes first, and with equal weights the titles decide.
                int diffCW = cw1 - cw2;
                return diffCW == 0 ? c1.getTitle().compareTo(c2.getTitle()) : diffCW;
            }
        };
        List<PoiCategoryItem> categories = PoiItemManager.getInstance().getChildCategories(weightCategorySorter);

        /*
         * Remove "agenda" category.
         */
        for (Iterator<PoiCategoryItem> it = categories.iterator(); it.hasNext();) {
            PoiCategoryItem category = it.next();
            if (category.getIdentifier().equals(Config.ECategories.AGENDA.getIdentifier())) {
                // Removing through the iterator avoids a ConcurrentModificationException that
                // list.remove inside the loop would cause.
                it.remove();
            }
        }

        /*
         * Add a volatile "favorite" category.
         */
        categories.add(getFavoriteCategory(this));

        /*
         * Re-sort categories in case "favorite" category is registered.
         */
        Collections.sort(categories, weightCategorySorter);

        HeaderListView headerListView = new HeaderListView(this);

        /*
         * Setup adapter.
         */
        Intent intent = new Intent(this, PoisListActivity.class);
        // The intent to PoisListActivity is handed to the adapter, which launches category rows
        // with it.
        CategoriesAdapter adapter =
                new CategoriesAdapter(this, R.string.poicategories_title, categories,
                        CategoriesAdapter.ERowLayout.CATEGORY, intent);

        headerListView.setAdapter(adapter);
        return headerListView;
    }

    /**
     * Get favorite category.
     * When called, its collection is taken from the POI manager's favorites.
     *
     * @param context Application context.
     * @return A volatile category representing the favorites.
     */
    public static PoiCategoryItem getFavoriteCategory(final Context context) {
        // The set is fetched once here; getElements and size both read this same set instance
        // later.
        final Set<PoiItem> favorites = PoiItemManager.getInstance().getFavorites();
        AbstractJsonStruct.AbstractObject.Category cat = new AbstractJsonStruct.AbstractObject.Category() {
            @Override
            public String getIdentifier() {
                return Config.ECategories.FAVORITES_VOLATILE.getIdentifier();
            }

            @Override
            public String getTitle(Locale locale) {
                return context.getString(R.string.category_favorite);
            }

            @Override
            public int getId() {
                // -10 is the id that PoisListActivity treats as the favorites list instead of
                // looking it up in PoiItemManager.
                return -10;
            }
        };
        return new PoiCategoryItem(cat, null, context) {
            @Override
            public Set<PoiItem> getElements(Comparator<PoiItem> comparator, boolean onlyInZone) {
                // The comparator and onlyInZone arguments are ignored; a new TreeSet is made from
                // the favorites, ordered by PoiItem's natural ordering.
                return new TreeSet<PoiItem>(favorites);
            }

            @Override
            public int size() {
                return favorites.size();
            }
        };
    }

    @Override
    @NonNull
    public String getTrackingScreenName() {
        return "List categories";
    }
}
