/*
 * Singleton favorites store for visits, reusing the shared favorites logic with the
 * "favorites_visits" table and the "visit_id" column. The context overload creates the instance on
 * first use. The no-argument overload throws IllegalStateException until that has happened, so it
 * must be called first.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.support.annotation.NonNull;

public class VisitFavoritesHandler extends AbstractFavoritesHandler {

    private static VisitFavoritesHandler smInstance;

    private VisitFavoritesHandler(Context context) {
        super(context);
    }

    static VisitFavoritesHandler getInstance(@NonNull Context context) {
        if (smInstance == null) {
            smInstance = new VisitFavoritesHandler(context);
        }

        return smInstance;
    }

    static VisitFavoritesHandler getInstance() {
        if (smInstance != null) {
            return smInstance;
        } else {
            throw new IllegalStateException("Handler is not initialized");
        }
    }

    @Override
    protected String getColumnName() {
        return "visit_id";
    }

    @Override
    public String getTableName() {
        return "favorites_visits";
    }
}
