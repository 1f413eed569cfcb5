/*
 * Base for each assistant step: on attach it keeps the activity and asks the nearest
 * CallbackProvider found by getParent for the Callback meant for this step, and onCreateView
 * throws when none was given. Subclasses end a step by calling getCallback().onFinish(), and every
 * step reports the same tracking screen name.
 */
package com.taldenor.mycity.gruyere.ui.fragment.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldenor.mycity.gruyere.helper.AbstractBetterFragment;

public abstract class AbstractAssistantFragment extends AbstractBetterFragment implements IAssistantStep {
	private Callback			mCallback;
	protected Activity			mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		CallbackProvider callbackProvider = getParent(this, CallbackProvider.class);
		if (callbackProvider != null) {
			mCallback = callbackProvider.getCallback(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses get this check only if they call super.onCreateView; a provider that returns
		// null for an unknown step class ends up here.
		if (getCallback() == null) {
			throw new IllegalStateException("Callback is not defined");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected Callback getCallback() {
		return mCallback;
	}

	@Override
	@NonNull
	public String getTrackingScreenName() {
		return "Assistant";
	}

	interface Callback {
		void onFinish();
	}

	interface CallbackProvider {
		Callback getCallback(AbstractAssistantFragment f);
	}
}
