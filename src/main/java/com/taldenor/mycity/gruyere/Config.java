package com.taldenor.mycity.gruyere;

import android.content.Context;

/**
 * App-side settings keyed by the data's identifier strings: POI category weights and icons, the
 * app's own icons, and the colours of the vias.
 */
public final class Config {

    private Config() {
    }

    /**
     * POI categories known to the app. Unknown identifiers map to DEFAULT, so from() never
     * returns null. Icons are bitmaps, since the category lists decode them with BitmapFactory.
     */
    public enum ECategories {
        FAVORITES_VOLATILE("favorites", 0, R.drawable.ic_category_favorites),
        MUSEUMS("museums", 10, R.drawable.ic_category_museums),
        DAIRIES("dairies", 20, R.drawable.ic_category_dairies),
        LIVING_TRADITIONS("living_traditions", 30, R.drawable.ic_category_living_traditions),
        AGENDA("agenda", 40, R.drawable.ic_category_agenda),
        DEFAULT("", 100, R.drawable.ic_category_default);

        private final String mIdentifier;
        private final int mWeight;
        private final int mIconResourceId;

        ECategories(String identifier, int weight, int iconResourceId) {
            mIdentifier = identifier;
            mWeight = weight;
            mIconResourceId = iconResourceId;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        /**
         * A lower weight sorts first.
         */
        public int getWeight() {
            return mWeight;
        }

        public int getIconResourceId() {
            return mIconResourceId;
        }

        public static ECategories from(String identifier) {
            for (ECategories category : values()) {
                if (category.mIdentifier.equals(identifier)) {
                    return category;
                }
            }
            return DEFAULT;
        }
    }

    public enum EIcon {
        FAVORITES_ON(R.drawable.ic_favorites_on),
        FAVORITES_OFF(R.drawable.ic_favorites_off),
        CAMERA(R.drawable.ic_game_camera),
        THUMB_UP(R.drawable.ic_game_thumb_up),
        TREASURE_MAP(R.drawable.ic_game_treasure_map);

        private final int mIconResourceId;

        EIcon(int iconResourceId) {
            mIconResourceId = iconResourceId;
        }

        public int getIconResourceId() {
            return mIconResourceId;
        }
    }

    /**
     * Vias by visit category identifier. Unknown identifiers map to DEFAULT, so from() never
     * returns null.
     */
    public enum EVia {
        GRUYGRUY("via_gruyere", R.color.via_gruyere),
        ETIVAZ("via_etivaz", R.color.via_etivaz),
        DEFAULT("", R.color.via_default);

        private final String mIdentifier;
        private final int mColor;

        EVia(String identifier, int color) {
            mIdentifier = identifier;
            mColor = color;
        }

        /**
         * Returns the colour value, not its resource id.
         */
        public int getColor(Context context) {
            return context.getResources().getColor(mColor);
        }

        public static EVia from(String identifier) {
            for (EVia via : values()) {
                if (via.mIdentifier.equals(identifier)) {
                    return via;
                }
            }
            return DEFAULT;
        }
    }
}
