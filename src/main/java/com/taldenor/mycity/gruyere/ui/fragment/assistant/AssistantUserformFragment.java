/*
 * Assistant step that collects the user's age, gender and travel mode. onCreateView builds two
 * single-choice lists with one row per visible EGender or ETravelMode value, each row tagged with
 * its value and showing a green check when chosen. The check icon's visibility is the only
 * selection state, and it is read back from the views both when saving instance state and on
 * validation. Under TwoStepsAssistantFragment, typing an age or toggling a row switches the
 * parent's validate label between the validate and bypass texts, and onValidate stores everything
 * through MyCityCore before finishing the step.
 */
package com.taldenor.mycity.gruyere.ui.fragment.assistant;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.MyCityConsts.EGender;
import com.taldenor.mycity.core.MyCityConsts.ETravelMode;
import com.taldenor.mycity.core.MyCityConsts.IPersonalData;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.gruyere.R;

public final class AssistantUserformFragment extends AbstractAssistantFragment {
	/**
	 * View tag key under which each row keeps its IPersonalData.
	 */
	private static final int	ROW_TAG	= R.id.TAG_VALUE_ID;
	private View				mRootView;
	private Bundle				mRestoreBundle;
	private Fragment			mParent;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Kept before the lists are built because populateItems reads it to re-check the saved
		// rows.
		mRestoreBundle = savedInstanceState;
		mRootView = inflater.inflate(R.layout.fragment_assistant_userform, container, false);

		EditText age = (EditText)mRootView.findViewById(R.id.assistant_age);
		age.getBackground().setColorFilter(mActivity.getResources().getColor(R.color.tone4_text), PorterDuff.Mode.SRC_ATOP);

		LinearLayout listGenders = (LinearLayout)mRootView.findViewById(R.id.assistant_list_genders);
		// Genders go first: that call also sets the string resources of four ETravelMode values,
		// which the travel-mode rows read next.
		populate(inflater, listGenders, MyCityConsts.EGender.class);

		LinearLayout listTravelTypes = (LinearLayout)mRootView.findViewById(R.id.assistant_list_travelTypes);
		populate(inflater, listTravelTypes, MyCityConsts.ETravelMode.class);

		// Widget
		mParent = getParentFragment();
		if (mParent instanceof TwoStepsAssistantFragment) {
			// Listener when age is set
			age.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
					// An empty field picks the bypass text and any other text the validate text,
					// whether or not a row is checked.
					if (!arg0.toString().equals("")) {
						((TwoStepsAssistantFragment)mParent).setValidateText(R.string.assistant_validate);
					} else {
						((TwoStepsAssistantFragment)mParent).setValidateText(R.string.assistant_validate_bypass);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
			});
		}

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// When no row is checked, getPersonalData returns null and getId throws; the catch then
		// leaves that key out, so restoring falls back to -1 and the list starts unchecked.
		try {
			LinearLayout listGenders = (LinearLayout)mRootView.findViewById(R.id.assistant_list_genders);
			IPersonalData gender = getPersonalData(listGenders);
			savedInstanceState.putInt(EGender.class.getCanonicalName(), gender.getId());
		} catch (Exception e) {
		}
		try {
			LinearLayout listTravelTypes = (LinearLayout)mRootView.findViewById(R.id.assistant_list_travelTypes);
			IPersonalData travelType = getPersonalData(listTravelTypes);
			savedInstanceState.putInt(ETravelMode.class.getCanonicalName(), travelType.getId());
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a header title, then the rows for either EGender or ETravelMode; any class other than
	 * EGender takes the travel-mode branch.
	 */
	private <T extends IPersonalData> void populate(LayoutInflater inflater, LinearLayout container, Class<T> clazz) {
		TextView title = (TextView)inflater.inflate(R.layout.lr_header, container, false);

		if (clazz == EGender.class) {
			// Titre
			title.setText(EGender.getTitleRes());
			container.addView(title);

			// Libéllé
			ETravelMode.SINGLE.setStringRes(R.string.assistant_travelType_solo).setWeight(0);
			ETravelMode.COUPLE.setStringRes(R.string.assistant_travelType_couple).setWeight(3);
			ETravelMode.FAMILY.setStringRes(R.string.assistant_travelType_family).setWeight(2);
			ETravelMode.FRIENDS.setStringRes(R.string.assistant_travelType_friends).setWeight(1);

			// Et la liste
			populateItems(inflater, container, EGender.getVisibles());
		} else {
			// Titre
			title.setText(ETravelMode.getTitleRes());
			container.addView(title);

			// Et la liste
			populateItems(inflater, container, ETravelMode.getVisibles());
		}
	}

	private void populateItems(LayoutInflater inflater, final LinearLayout container, IPersonalData[] datas) {
		// -1 means no saved choice; otherwise it is the id stored under the canonical class name
		// of the items. Reading datas[0] needs a non-empty array once a bundle exists.
		int idRestore = -1;
		if (mRestoreBundle != null) {
			idRestore = mRestoreBundle.getInt(datas[0].getClass().getCanonicalName(), -1);
		}

		for (IPersonalData data : datas) {
			final LinearLayout row = (LinearLayout)inflater.inflate(R.layout.lr_generic, container, false);

			// Rows reuse the generic layout with image and info hidden, leaving the title and the
			// check icon.
			row.findViewById(R.id.lr_generic_image).setVisibility(View.GONE);
			row.findViewById(R.id.lr_generic_info).setVisibility(View.GONE);

			((TextView)row.findViewById(R.id.lr_generic_title)).setText(data.getStringRes());

			// Icône de la valeur sélectionnée
			final ImageView check = (ImageView)row.findViewById(R.id.lr_generic_action_icon);
			check.setImageResource(R.drawable.ic_check_green);

			// Every row starts unchecked except the one whose id matches the restored id.
			if (idRestore != data.getId()) {
				check.setVisibility(View.INVISIBLE);
			}

			// Décoche tous les autres et coche uniquement la ligne sélectionnée
			LinearLayout action = (LinearLayout)row.findViewById(R.id.lr_generic_action_row);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking an unchecked row first clears the whole list, then the toggle below
					// shows its icon, while tapping the checked row just hides it. With A checked
					// and B tapped, A is cleared and B shown; tapping B again leaves none checked.
					if (check.getVisibility() == View.INVISIBLE) {
						resetCheckedChildren(container);
					}

					check.setVisibility(check.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

					if (mParent instanceof TwoStepsAssistantFragment) {
						if (check.getVisibility() == View.VISIBLE) {
							((TwoStepsAssistantFragment)mParent).setValidateText(R.string.assistant_validate);
						} else {
							((TwoStepsAssistantFragment)mParent).setValidateText(R.string.assistant_validate_bypass);
						}
					}
				}
			});

			// On stocke le personal data
			row.setTag(ROW_TAG, data);
			// Each row is followed by a separator, so the children run header, row, separator,
			// row, separator.
			container.addView(row);

			// Séparateur
			container.addView(inflater.inflate(R.layout.list_separator_beige, container, false));

		}
	}

	/**
	 * Hides every check icon in the list, leaving no row selected.
	 */
	private void resetCheckedChildren(LinearLayout container) {
		// On saute le header
		for (int i = 1; i < container.getChildCount(); i++) {
			View checked = container.getChildAt(i).findViewById(R.id.lr_generic_action_icon);
			// Il ne faut pas piéger les séparateurs
			if (checked != null) {
				checked.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onValidate() {
		EditText editText = (EditText)mRootView.findViewById(R.id.assistant_age);
		final String text = editText.getText().toString().trim();

		// A blank or whitespace-only age is not stored; anything else is parsed as an integer.
		if (!text.isEmpty()) {
			MyCityCore.setAge(Integer.valueOf(text), getActivity());
		}

		LinearLayout list = (LinearLayout)mRootView.findViewById(R.id.assistant_list_travelTypes);
		// Null when no travel mode is checked, and it is passed on as it is.
		IPersonalData travelType = getPersonalData(list);
		MyCityCore.setPersonalData(travelType, getActivity());

		list = (LinearLayout)mRootView.findViewById(R.id.assistant_list_genders);
		IPersonalData gender = getPersonalData(list);
		MyCityCore.setPersonalData(gender, getActivity());

		getCallback().onFinish();
	}

	/**
	 * Returns the value tagged on the first row whose check icon is visible, or null when none is;
	 * the click handler keeps this to at most one row.
	 */
	private MyCityConsts.IPersonalData getPersonalData(LinearLayout container) {

		// On saute le header
		for (int i = 1; i < container.getChildCount(); i++) {
			View checked = container.getChildAt(i).findViewById(R.id.lr_generic_action_icon);
			// Il ne faut pas piéger les séparateurs
			if (checked != null && checked.getVisibility() == View.VISIBLE) {
				return (IPersonalData)container.getChildAt(i).getTag(ROW_TAG);
			}
		}
		return null;
	}
}
