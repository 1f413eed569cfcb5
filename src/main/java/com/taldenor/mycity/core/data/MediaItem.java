package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

/**
 * Structure that represents a media item of MyCity, belonging to a media category.
 *
 */
public class MediaItem extends AbstractCategorizedItem<MediaItem, AbstractJsonStruct.AbstractObject.Media, MediaCategoryItem> {

    /**
     * Method to construct the Media object
     */
    public MediaItem(AbstractJsonStruct.AbstractObject.Media media, MediaCategoryItem category) {
        // Wraps the raw media object together with the media category it belongs to.
        super(media, category);
    }
}
