/*
 * Groups the resource ids of a game level (title, description, tags, level image, level name, a
 * set of images and a colour palette) with an identifier string into enum constants. Callers can
 * look a constant up by that identifier. The nested Colors class also builds a background drawable
 * that uses the main title colour while pressed or focused and the cell background colour
 * otherwise.
 */
package com.taldenor.mycity.gruyere.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;

import com.taldenor.mycity.gruyere.R;

public enum LevelType {
    ARMAILLI(R.string.game_armailli_title, R.string.game_armailli_description, R.string.game_armailli_tags,
            R.drawable.ic_level_middle_icon, R.string.game_armailli_level, "armailli",
            new Images(R.drawable.ic_armailli_default, R.drawable.ic_armailli_happy, R.drawable.ic_armailli_sad, R.drawable.ic_armailli_icon_off),
            new Colors(R.color.armailli_main, R.color.armailli_cell_back, R.color.armailli_links, R.color.armailli_back, R.color.armailli_font, R.color.armailli_pictos, R.color.armailli_favorites, R.color.armailli_marker));
    private final int mTitle;
    private final int mDescription;
    private final int mTags;
    private final int mLevelImage;
    private final int mLevelName;
    private final Images mImages;
    private final Colors mColors;
    /**
     * The key that getFromLevelIdentifier matches against.
     */
    private final String mLevelIdentifier;

    /**
     * The identifier comes before the images and colours here, unlike the field order above, so
     * new constants must follow this parameter order.
     */
    LevelType(int title, int description, int tags, int levelImage, int levelName, String levelIdentifier, Images images, Colors colors) {
        mTitle = title;
        mDescription = description;
        mTags = tags;
        mLevelImage = levelImage;
        mLevelName = levelName;
        mImages = images;
        mColors = colors;
        mLevelIdentifier = levelIdentifier;
    }

    public int getTitle() {
        return mTitle;
    }

    public int getDescription() {
        return mDescription;
    }

    public int getTags() {
        return mTags;
    }

    /**
     * Returns the level name string resource, not the level image; that one comes from
     * getLevelImage.
     */
    public int getLevel() {
        return mLevelName;
    }

    public int getLevelImage() {
        return mLevelImage;
    }

    public Images getImage() {
        return mImages;
    }

    public Colors getColors() {
        return mColors;
    }

    public String getLevelIdentifier() {
        return mLevelIdentifier;
    }

    /**
     * A null or unknown identifier yields null, because equals(null) is false for every constant.
     */
    @Nullable
    public static LevelType getFromLevelIdentifier(@Nullable String levelIdentifier) {
        // Linear scan over all constants, returning the first whose identifier matches exactly,
        // case included.
        for (LevelType type : values()) {
            if (type.getLevelIdentifier().equals(levelIdentifier)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Four drawable resource ids, passed in the order default, happy, sad, mini.
     */
    public static class Images {
        public final int mDefault;
        public final int mHappy;
        public final int mSad;
        public final int mMini;

        public Images(int defaultImage, int happyImage, int sadImage, int miniImage) {
            mDefault = defaultImage;
            mHappy = happyImage;
            mSad = sadImage;
            mMini = miniImage;
        }
    }
    /**
     * Eight colour resource ids; resolve them through Resources before use, since they are not
     * colour values themselves.
     */
    public static class Colors {
        public final int mMainTitle;
        public final int mCellBackground;
        public final int mLinks;
        public final int mBackgrounds;
        public final int mFonts;
        public final int mPictos;
        public final int mFavorites;
        public final int mMarker;

        public Colors(int mainTitle, int cellBackground, int links, int backgrounds,
                      int fonts, int pictos, int favorites, int marker) {
            mMainTitle = mainTitle;
            mCellBackground = cellBackground;
            mLinks = links;
            mBackgrounds = backgrounds;
            mFonts = fonts;
            mPictos = pictos;
            mFavorites = favorites;
            mMarker = marker;
        }

        /**
         * StateListDrawable uses the first state that matches. The pressed and focused entries
         * must therefore come before the empty-state fallback, which matches everything. Each call
         * resolves the colours and returns a new drawable.
         */
        public StateListDrawable getDrawableBackground(Context context) {
            StateListDrawable resources = new StateListDrawable();
            resources.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(context.getResources().getColor(mMainTitle)));
            resources.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(context.getResources().getColor(mMainTitle)));
            resources.addState(new int[]{}, new ColorDrawable(context.getResources().getColor(mCellBackground)));
            return resources;
        }
    }
}
