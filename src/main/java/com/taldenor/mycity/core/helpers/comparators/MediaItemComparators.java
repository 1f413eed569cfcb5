/*
 * Exposes the inherited static comparator factory under a media-item name; the private constructor
 * keeps the class from being instantiated.
 */
package com.taldenor.mycity.core.helpers.comparators;

import com.taldenor.mycity.core.data.MediaItem;

public final class MediaItemComparators extends AbstractLabeledObjectItemsComparators<MediaItem>{

    private MediaItemComparators() {
        super();
    }
}
