/*
 * Wraps either a PoiItem or a VisitItem behind one type so search results can be handled
 * uniformly. The constructor records which kind it got in type, and getId and getTitle branch on
 * that type to read the id or localized title from the wrapped item's raw object. When the
 * constructor gets any other object, type stays null, getId returns -1 and getTitle returns an
 * empty string.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;

import com.taldenor.mycity.core.helpers.Helpers;

/**
 * This class acts as a polymorphic wrapper for PoiItem and VisitItem in order to be able to:
 * - centralize search among points of interest and visits
 *
 */
public class SearchItem {

    private PoiItem poi;
    private VisitItem visit;
    private TypeSearchItem type;

    /**
     * The runtime class picks the kind. Only the matching field is set, and the other stays null.
     */
    public SearchItem(Object item) {
        if (item instanceof PoiItem) {
            poi = (PoiItem) item;
            type = TypeSearchItem.POI;
        } else if (item instanceof VisitItem) {
            visit = (VisitItem) item;
            type = TypeSearchItem.VISIT;
        }
    }
    public int getId() {
        int result = -1;

        if (type == TypeSearchItem.POI) {
            result = poi.getRawObject().getId();
        } else if (type == TypeSearchItem.VISIT) {
            result = visit.getRawObject().getId();
        }

        return result;
    }

    /**
     * The locale comes from the context, so the same item can give different titles in different
     * app languages.
     */
    public String getTitle(Context context) {
        String result = "";

        if (type == TypeSearchItem.POI) {
            result = poi.getRawObject().getTitle(Helpers.getLocale(context));
        } else if (type == TypeSearchItem.VISIT) {
            result = visit.getRawObject().getTitle(Helpers.getLocale(context));
        }

        return result;
    }

    public PoiItem getPoi() {
        return poi;
    }

    public void setPoi(PoiItem poi) {
        this.poi = poi;
    }

    public VisitItem getVisit() {
        return visit;
    }

    public void setVisit(VisitItem visit) {
        this.visit = visit;
    }

    public TypeSearchItem getType() {
        return type;
    }

    public void setType(TypeSearchItem type) {
        this.type = type;
    }

    public enum TypeSearchItem {
            POI,
            VISIT
    }
}
