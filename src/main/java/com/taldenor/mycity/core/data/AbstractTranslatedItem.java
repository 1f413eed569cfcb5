/*
 * Labeled item whose title, after the parent has set the default title, is replaced by the raw
 * object's title for the current default locale.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

public abstract class AbstractTranslatedItem<T extends AbstractJsonStruct.AbstractObject.AbstractTranslatedObject> extends AbstractLabeledItem<T>{

	AbstractTranslatedItem(T rawObject){
		super(rawObject);
		mTitle = rawObject.getTitle(Helpers.getLocale());
	}

	AbstractTranslatedItem(final int id, final String title){
		super(id, title);
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
}
