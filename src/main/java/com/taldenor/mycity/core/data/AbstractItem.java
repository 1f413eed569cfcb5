/*
 * Base for items built around a parsed JSON object. The id is read from the raw object, or given
 * directly, in which case getRawObject returns null.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

public abstract class AbstractItem<T extends AbstractJsonStruct.AbstractObject> implements HasRawObject<T>  {
	protected final int mId;

	protected final T mRawObject;

	AbstractItem(T rawObject) {
		mId = rawObject.getId();
		mRawObject = rawObject;
	}

	AbstractItem(final int id){
		mId = id;
		mRawObject = null;
	}

	public int getId() {
		return mId;
	}
	public T getRawObject() { return mRawObject; }
}
