package com.taldenor.mycity.core.helpers.comparators;

import com.taldenor.mycity.core.data.AbstractLabeledItem;
import com.taldenor.mycity.core.data.AbstractTranslatedItem;

import java.util.Comparator;

/**
 * Base for title-sorted comparators. Subclasses add no instance state, so their comparators stay
 * as static factories.
 */
public abstract class AbstractLabeledObjectItemsComparators<T extends AbstractLabeledItem> {

    /**
     * Distinct items that tie compare by id: the lower id gives -1, the higher 1, so they are never
     * reported as equal and swapping them flips the sign.
     */
    protected static final int DEFAULT_EQUALITY_BEHAVIOR = -1;


    public static <T extends AbstractTranslatedItem> Comparator<T> natural() {
        return (a,b) -> {
            // Equal ids always compare as 0, before any title check.
            if (a.getId() == b.getId()) {
                return 0;
            }

            int title = a.getTitle().compareToIgnoreCase(b.getTitle());
            if (title == 0) {
                return a.getId() < b.getId() ? DEFAULT_EQUALITY_BEHAVIOR : -DEFAULT_EQUALITY_BEHAVIOR;
            }

            return title;
        };
    }

}
