/*
 * Narrows the labeled-item comparator base to translated items; the package-private constructor
 * means only classes in this package can extend it.
 */
package com.taldenor.mycity.core.helpers.comparators;

import com.taldenor.mycity.core.data.AbstractTranslatedItem;

public abstract class AbstractTouristicObjectItemsComparators<T extends AbstractTranslatedItem> extends AbstractLabeledObjectItemsComparators<T> {

    AbstractTouristicObjectItemsComparators() {
    }
}
