/*
 * Category of visits built from a parsed JSON category. Only the category is handed to the shared
 * base class, and the context is not stored.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

public class VisitCategoryItem extends AbstractCategoryItem<VisitCategoryItem, VisitItem> {

    public VisitCategoryItem(Context context, AbstractJsonStruct.AbstractObject.Category category) {
        super(category);
    }

}
