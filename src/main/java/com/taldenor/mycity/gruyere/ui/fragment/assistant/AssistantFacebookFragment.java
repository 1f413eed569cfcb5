package com.taldenor.mycity.gruyere.ui.fragment.assistant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldenor.mycity.gruyere.R;

/**
 * Middle step of the assistant, the place of the social sign-in. That sign-in is a service not
 * part of this app, so the step only shows a short text and moves on to the user form.
 */
public final class AssistantFacebookFragment extends AbstractAssistantFragment {

	public AssistantFacebookFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called only so the base class checks the callback; the view it returns is not used.
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.fragment_assistant_facebook, container, false);
	}

	@Override
	public void onValidate() {
		// Nothing to collect here: the host shows the user form next.
		getCallback().onFinish();
	}
}
