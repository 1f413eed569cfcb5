/*
 * Hosts the assistant steps in a child container and drives them: it starts with
 * AssistantHomeFragment, and a shared validate button calls onValidate on whichever step is shown.
 * As CallbackProvider it hands each step a callback chosen by the step's class. Finishing Home
 * shows AssistantFacebookFragment, finishing that shows AssistantUserformFragment, and finishing
 * the user form calls onFinish on the host activity. It also updates the validate label for the
 * steps and forwards activity results to the current step.
 */
package com.taldenor.mycity.gruyere.ui.fragment.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenor.mycity.gruyere.R;

public final class TwoStepsAssistantFragment extends Fragment implements AbstractAssistantFragment.CallbackProvider {
	public static final String	TAG	= "TwoStepsAssistantFragment";

	private Callback			mCallback;
	private TextView			mValidateText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, since it is told when the whole assistant
		// ends.
		if (!(activity instanceof Callback)) {
			throw new IllegalStateException("Callback is not defined");
		}

		mCallback = (Callback)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assistant, container, false);
		mValidateText = (TextView)view.findViewById(R.id.assistant_validate_text);

		// After recreation the child fragment manager restores the current step itself, so adding
		// Home again would replace it.
		if (savedInstanceState == null) {
			showStep(new AssistantHomeFragment());
		}

		((LinearLayout)view.findViewById(R.id.assistant_validate_action)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment f = getChildFragmentManager().findFragmentById(R.id.assistant_container);
				// Does nothing while no assistant step is in the container.
				if (f instanceof AbstractAssistantFragment) {
					((AbstractAssistantFragment)f).onValidate();
				}
			}
		});

		return view;
	}

	private void showStep(AbstractAssistantFragment f) {
		// A new user form starts with no choice made, so the label starts on the bypass text.
		if (f instanceof AssistantUserformFragment) {
			setValidateText(R.string.assistant_validate_bypass);
		}

		getChildFragmentManager().beginTransaction().replace(R.id.assistant_container, f).commit();
	}

	public void setValidateText(final int text) {
		// Returns early when the text is unchanged, so typing does not replay the fade each time. A
		// fade toward another text still under way stops, so this text stays.
		if (mValidateText.getText().equals(getString(text))) {
			mValidateText.animate().cancel();
			mValidateText.setAlpha(1F);
			return;
		}

		// Fades out over 200 ms, swaps the text when the fade ends, then fades in over 100 ms;
		// older releases lack withEndAction and just swap the text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mValidateText.animate().alpha(0F).setDuration(200L).withEndAction(new Runnable() {
				@Override
				public void run() {
					mValidateText.setText(text);
					mValidateText.animate().alpha(1F).setDuration(100L).start();
				}
			}).start();
		} else {
			mValidateText.setText(text);
		}
	}

	public interface Callback {
		void onFinish();
	}

	private final AbstractAssistantFragment.Callback	mCallbackUserform	= new AbstractAssistantFragment.Callback() {
																				@Override
																				public void onFinish() {
																					mCallback.onFinish();
																				}
																			};

	private final AbstractAssistantFragment.Callback	mCallbackFacebook	= new AbstractAssistantFragment.Callback() {
																				@Override
																				public void onFinish() {
																					showStep(new AssistantUserformFragment());
																				}
																			};

	private final AbstractAssistantFragment.Callback	mCallbackHome		= new AbstractAssistantFragment.Callback() {
																				@Override
																				public void onFinish() {
																					showStep(new AssistantFacebookFragment());
																				}
																			};

	/**
	 * Matches the exact class, so a subclass of a step gets null and its onCreateView throws.
	 */
	@Override
	public AbstractAssistantFragment.Callback getCallback(AbstractAssistantFragment f) {
		Class<? extends AbstractAssistantFragment> fClass = f.getClass();
		if (fClass == AssistantHomeFragment.class) {
			return mCallbackHome;
		} else if (fClass == AssistantFacebookFragment.class) {
			return mCallbackFacebook;
		} else if (fClass == AssistantUserformFragment.class) {
			return mCallbackUserform;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the step currently in the container, if any.
		Fragment f = getChildFragmentManager().findFragmentById(R.id.assistant_container);

		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

}
