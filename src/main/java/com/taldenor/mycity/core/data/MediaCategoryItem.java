package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

/**
 * Category of the media space, containing the media items of this category.
 *
 */
public class MediaCategoryItem extends AbstractCategoryItem<MediaCategoryItem, MediaItem> {

    private String mSubtitle;
    private String mContent;

    /**
     * Text for Helpers.getLocale() is used when present. A null localized value falls back to the
     * category's default subtitle or content.
     */
    MediaCategoryItem(AbstractJsonStruct.AbstractObject.CategoryMedia category) {
        super(category.getCategory());

        //Set the subtitle
        String subtitle = category.getSubtitle(Helpers.getLocale());
        if (subtitle != null)
            mSubtitle = subtitle;
        else
            mSubtitle = category.getSubtitle();

        //Set the content
        String content = category.getContent(Helpers.getLocale());
        if (content != null)
            mContent = content;
        else
            mContent = category.getContent();
    }

    /**
     * A parent category with no media entry of its own: it has no subtitle or content.
     */
    MediaCategoryItem(AbstractJsonStruct.AbstractObject.Category category) {
        super(category);
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getContent() {
        return mContent;
    }
}
