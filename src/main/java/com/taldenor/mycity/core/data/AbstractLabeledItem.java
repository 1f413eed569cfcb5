/*
 * Adds a title to an item: the raw object's default title, or a title passed in with an id when
 * there is no raw object.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

public abstract class AbstractLabeledItem<T extends AbstractJsonStruct.AbstractObject.AbstractLabeledObject> extends AbstractItem<T> implements HasTitle {
	/**
	 * This field is not final so that subclasses can replace it after this constructor has run.
	 */
	protected String mTitle;

	AbstractLabeledItem(T rawObject){
		super(rawObject);
		mTitle = rawObject.getDefaultTitle();
	}
	AbstractLabeledItem(final int id, final String title){
		super(id);
		mTitle = title;
	}
	// Getters

	public String getTitle() {
		return mTitle;
	}
}
