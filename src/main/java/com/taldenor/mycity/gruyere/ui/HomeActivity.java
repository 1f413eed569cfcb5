/*
 * Main menu screen. When the core data is not loaded, onCreate hands over to LauncherActivity and
 * stops. Otherwise it adds PlaceholderFragment, whose four tiles open the hiking, POI, media and
 * agenda screens with a slide effect. Two top-bar buttons open the settings or about fragment on
 * the back stack through handleMenu. Back closes those fragments first; on the bare home screen it
 * takes a second press within two seconds to exit.
 */
package com.taldenor.mycity.gruyere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsActivity;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.fragment.AboutFragment;
import com.taldenor.mycity.gruyere.ui.fragment.PrefsFragment;

public class HomeActivity extends AbstractMyCityAnalyticsActivity {

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Stored in onAttach and used by the tile listeners to start activities, so it is only
		 * valid while the fragment is attached.
		 */
		private Activity mActivity;

		public PlaceholderFragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_home, container, false);

			final Context context = getActivity();

			((LinearLayout) rootView.findViewById(R.id.home_action_hiking)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ViasActivity.class);
					Helpers.startActivityWithSlideEffect(mActivity, intent);
				}
			});

			((LinearLayout) rootView.findViewById(R.id.home_action_pois)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PoiCategoriesActivity.class);
					Helpers.startActivityWithSlideEffect(mActivity, intent);
				}
			});

			((LinearLayout) rootView.findViewById(R.id.home_action_media)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MediaCategoriesActivity.class);
					Helpers.startActivityWithSlideEffect(mActivity, intent);
				}
			});

			((LinearLayout) rootView.findViewById(R.id.home_action_agenda)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EventsListActivity.class);
					Helpers.startActivityWithSlideEffect(mActivity, intent);
				}
			});

			
			return rootView;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final MyCityCore myCity = MyCityCore.getInstance();
		// Returns before setContentView, so none of the views looked up below are touched when the
		// launcher takes over.
		if (!myCity.isLoaded()) {
			startActivity(new Intent(this,LauncherActivity.class));
			finish();
			return;
		}
		
		setContentView(R.layout.activity_home);
		
		// Adds the fragment only on first creation. After recreation the fragment manager restores
		// the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment()).commit();
		}

		// Set OnClickListener on the settings and info top bar buttons
		RelativeLayout settingsAction = (RelativeLayout) findViewById(R.id.topbar_action_settings);
		settingsAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleMenu(R.id.topbar_action_settings);
			}
		});

		RelativeLayout infoAction = (RelativeLayout) findViewById(R.id.topbar_action_info);
		infoAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleMenu(R.id.topbar_action_info);
			}
		});
	}
	
	/**
	 * Set by the first back press on the home screen and cleared by a delayed runnable 2000 ms
	 * later.
	 */
	private boolean mDoubleBackToExitPressedOnce;

	@Override
	public void onBackPressed() {
		// Fragments opened from the top bar sit on the back stack, so back closes them first,
		// without the exit toast.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			if (mDoubleBackToExitPressedOnce) {
				super.onBackPressed();
				return;
			}
			this.mDoubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.press_again_to_leave, Toast.LENGTH_SHORT).show();
			// Example: a press at 0 s sets the flag; a press at 1.5 s exits; a press at 2.5 s
			// finds the flag cleared and shows the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mDoubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	/**
	 * Returns true for the two top-bar ids and false for any other, though the click listeners
	 * ignore the value.
	 */
	private boolean handleMenu(int id) {
		switch (id) {
			case R.id.topbar_action_settings:
            // The inclusive pop removes an earlier settings entry so repeated taps do not pile up
            // entries. popBackStack is queued rather than run at once, unlike the immediate pop
            // used in the info case.
            getSupportFragmentManager().popBackStack(PrefsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(PrefsFragment.TAG);
            if (prev == null) {
                t.add(R.id.container, PrefsFragment.newInstance(), PrefsFragment.TAG);
            } else {
                t.show(prev);
            }
            t.addToBackStack(PrefsFragment.TAG).commit();
				return true;

			case R.id.topbar_action_info:
            // popBackStackImmediate runs the pop now, so the tag lookup below sees the state after
            // any earlier about entry is removed.
            getSupportFragmentManager().popBackStackImmediate(AboutFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            t = getSupportFragmentManager().beginTransaction();
            prev = getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
            if (prev == null) {
                t.add(R.id.container, AboutFragment.newInstance(), AboutFragment.TAG);
            } else {
                t.show(prev);
            }
            t.addToBackStack(AboutFragment.TAG).commit();
				return true;
		}
		return false;
	}

	@Override
	@NonNull
	public String getTrackingScreenName() {
		return "Main";
	}
}
