/*
 * Base activity for screens that host fragments in R.id.container under a shared top bar. The bar
 * has an up button and locate, search, share and info buttons that subclasses switch on. The
 * locate overload that takes a PoiItem hides the current fragments and shows a MapFragment. While
 * that map is showing, its canonical class name is kept in mVisibleFragmentTag, saved and restored
 * across recreation, and cleared on back, which also brings the hidden locate button back. If the
 * core data is not loaded, creation redirects to LauncherActivity. Subclasses should call
 * addFragment only after super.onCreate, which records the saved state it checks.
 */
package com.taldenor.mycity.gruyere.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsActivity;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.fragment.MapFragment;
import com.taldenor.mycity.gruyere.ui.fragment.SearchFragment;
import com.taldenor.mycity.gruyere.ui.helper.HasLivingTradition;

import org.jetbrains.annotations.NotNull;

/**
 * A base {@link android.app.Activity} for {@link Fragment}s containers.
 */
public abstract class AbstractGruyereActivity extends AbstractMyCityAnalyticsActivity implements HasLivingTradition {
    /**
     * Each subclass gets its own simple class name as log tag.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Lets the anonymous click listeners reach the activity as a Context.
     */
    private final Context mContext = this;
    /**
     * Null on first creation; addFragment uses it to skip adding again when the system recreates
     * the activity.
     */
    private Bundle mSavedInstanceState;
    /**
     * Canonical class name of the fragment last committed by the locate button. Only the
     * MapFragment value is acted upon; null when no such map is showing.
     */
    private String mVisibleFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_layout);
        ((LinearLayout) findViewById(R.id.topbar_action_navigation_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up runs the same path as the back key, through the overridden onBackPressed
                // below.
                onBackPressed();
                if (mVisibleFragmentTag != null && mVisibleFragmentTag.equals(MapFragment.class.getCanonicalName())) {
                    findViewById(R.id.topbar_action_locate).setVisibility(View.VISIBLE);
                    mVisibleFragmentTag = null;
                }
            }
        });
        // finish() does not stop a subclass's onCreate, which keeps running after super returns.
        if (!MyCityCore.getInstance().isLoaded()) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }

    /**
     * set the color of the top bar
     */
    public void changeTopBarColor(final int pColor) {
        // pColor is an ARGB colour value, not a resource id.
        findViewById(R.id.layout_actionbar).setBackgroundColor(pColor);
    }

    public void changeTopBarColorWithAnimation(final int pColor) {
        // Starts from the bar's current colour, so the bar's background must be a ColorDrawable,
        // as changeTopBarColor leaves it, or the cast fails.
        ValueAnimator anim = ObjectAnimator.ofInt(findViewById(R.id.layout_actionbar), "backgroundColor",
                ((ColorDrawable) findViewById(R.id.layout_actionbar).getBackground()).getColor(), pColor);
        // ArgbEvaluator blends each channel separately. Plain integer interpolation would pass
        // through unrelated colours between the two ARGB values.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * title is a string resource id.
     */
    protected void setNavigationUpTitle(final int title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * This overload opens MapActivity with the given extras and leaves the locate button visible.
     */
    protected void enableLocate(final Bundle bundle) {
        final View topbarActionButtons = findViewById(R.id.topbar_action_locate);
        topbarActionButtons.setVisibility(View.VISIBLE);
        topbarActionButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Topbar topbarLocate button to map request.
                Intent startIntent = new Intent(mContext, MapActivity.class);
                startIntent.putExtras(bundle);
                startActivity(startIntent);
            }
        });
    }

    /**
     * This overload keeps the map inside this activity. It hides the button, hides every current
     * fragment, then shows the existing MapFragment found by tag or adds a new one. It returns the
     * button so the two-argument overload can tint it.
     */
    protected RelativeLayout enableLocate(final PoiItem poiItem) {
        final RelativeLayout topbarActionButton = (RelativeLayout) findViewById(R.id.topbar_action_locate);
        topbarActionButton.setVisibility(View.VISIBLE);
        topbarActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topbarActionButton.setVisibility(View.GONE);
                FragmentTransaction trans = prepareFragmentTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MapFragment.class.getCanonicalName());
                if (fragment != null) {
                    // Re-showing an existing map adds no back stack entry.
                    trans.show(fragment);
                } else {
                    fragment = MapFragment.newInstance(poiItem);
                    trans.add(R.id.container, fragment);
                    // A new map goes on the back stack, so back removes it and reveals the hidden
                    // fragments again.
                    trans.addToBackStack(null);
                }
                // Records the map as visible so back and Up can restore the locate button.
                commitTransation(trans, fragment);

            }
        });
        return topbarActionButton;
    }

    protected void enableLocate(final PoiItem poiItem, final boolean livingTradition) {
        RelativeLayout topbarActionButton = enableLocate(poiItem);
        if (livingTradition) {
            // The HasLivingTradition filter is applied only when the flag is set.
            applyActionIconLivingTraditionFilter(topbarActionButton);
        }
    }

    protected void enableSearch() {
        final RelativeLayout topbarActionButtons = (RelativeLayout) findViewById(R.id.topbar_action_search);
        topbarActionButtons.setVisibility(View.VISIBLE);
        topbarActionButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adds a new SearchFragment on top of the container each time, with an empty back
                // stack name. The search button is hidden and nothing here shows it again on back.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                SearchFragment fragment = new SearchFragment();
                fragmentTransaction.add(R.id.container, fragment);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                topbarActionButtons.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The given intent is started as is on each click; the button is returned for optional
     * tinting.
     */
    protected RelativeLayout enableShare(final Intent intent) {
        final RelativeLayout topbarActionButtons = (RelativeLayout) findViewById(R.id.topbar_action_share);
        topbarActionButtons.setVisibility(View.VISIBLE);
        topbarActionButtons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(intent);

            }
        });
        return topbarActionButtons;
    }

    protected void enableShare(final Intent intent, final boolean livingTradition) {
        RelativeLayout topbarActionButtons = enableShare(intent);
        if (livingTradition) {
            applyActionIconLivingTraditionFilter(topbarActionButtons);
        }
    }

    /**
     * Same as enableShare but on the info button, and with no tinting overload.
     */
    protected void enableInfo(final Intent intent) {
        final RelativeLayout topbarActionButtons = (RelativeLayout) findViewById(R.id.topbar_action_info);
        topbarActionButtons.setVisibility(View.VISIBLE);
        topbarActionButtons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(intent);

            }
        });
    }

    protected void addFragment(final Fragment fragment) {
        // On recreation the fragment manager restores the container's fragments itself, so adding
        // again would duplicate them.
        if (mSavedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Starts a transaction that hides every fragment the manager holds. Both the list and its
     * entries are checked for null before use.
     */
    private FragmentTransaction prepareFragmentTransaction() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (manager.getFragments() != null) {
            for (Fragment f : manager.getFragments()) {
                if (f != null) {
                    transaction.hide(f);
                }
            }
        }
        return transaction;
    }

    /**
     * The tag is recorded right after commit, from the fragment's class, not from any tag it was
     * added with.
     */
    private void commitTransation(FragmentTransaction transaction, Fragment fragment) {
        transaction.commit();
        mVisibleFragmentTag = fragment.getClass().getCanonicalName();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no map is showing, so restoration then leaves the tag null.
        if (mVisibleFragmentTag != null) {
            outState.putString(MyCityConsts.EBundleKey.FRAGMENT_TAG.key(), mVisibleFragmentTag);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NotNull final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the locate button hidden when the map was the fragment showing before recreation,
        // and its tag, so that back shows the button again.
        if (!savedInstanceState.isEmpty() && savedInstanceState.containsKey(MyCityConsts.EBundleKey.FRAGMENT_TAG.key())) {
            String fragmentTag = savedInstanceState.getString(MyCityConsts.EBundleKey.FRAGMENT_TAG.key());
            // Any saved tag other than MapFragment's is ignored.
            if (MapFragment.class.getCanonicalName().equals(fragmentTag)) {
                mVisibleFragmentTag = fragmentTag;
                final View topbarActionButtons = findViewById(R.id.topbar_action_locate);
                topbarActionButtons.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the map shows the locate button again and clears the tag before super pops the
        // back stack.
        if (mVisibleFragmentTag != null && mVisibleFragmentTag.equals(MapFragment.class.getCanonicalName())) {
            findViewById(R.id.topbar_action_locate).setVisibility(View.VISIBLE);
            mVisibleFragmentTag = null;
        }
        super.onBackPressed();
    }

}
