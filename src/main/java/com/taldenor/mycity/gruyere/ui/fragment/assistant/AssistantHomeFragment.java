/*
 * First assistant step: its view offers a button that opens the system location settings screen,
 * and validating just reports the step as finished to its callback, which in
 * TwoStepsAssistantFragment moves on to the next step.
 */
package com.taldenor.mycity.gruyere.ui.fragment.assistant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taldenor.mycity.gruyere.R;

public final class AssistantHomeFragment extends AbstractAssistantFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called only for the callback check; the view the base class returns is dropped in favour
		// of this layout.
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_assistant_home, container, false);

		// Localisation
		Button actionButton = (Button)view.findViewById(R.id.assistant_home_location_action);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		// On change la couleur de l'image
		actionButton.getCompoundDrawables()[0].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		return view;
	}

	@Override
	public void onValidate() {
		getCallback().onFinish();
	}
}
