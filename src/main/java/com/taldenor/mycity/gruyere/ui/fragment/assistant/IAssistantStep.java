/*
 * The action of one assistant step, run when the user presses validate.
 */
package com.taldenor.mycity.gruyere.ui.fragment.assistant;

public interface IAssistantStep {
	void onValidate();
}
