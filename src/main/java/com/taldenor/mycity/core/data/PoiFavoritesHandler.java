/*
 * Keeps a single lazily created favorites handler for points of interest, pointing the base
 * handler at the favorites table and its poi_id column. The overload with a context must run
 * before the one without, which throws until then.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.support.annotation.NonNull;

class PoiFavoritesHandler extends AbstractFavoritesHandler {

    private static PoiFavoritesHandler smInstance;

    private PoiFavoritesHandler(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    static PoiFavoritesHandler getInstance(@NonNull Context context) {
        if (smInstance == null) {
            smInstance = new PoiFavoritesHandler(context);
        }
        return smInstance;
    }

    static PoiFavoritesHandler getInstance() {
        if (smInstance != null) {
            return smInstance;
        } else {
            // Thrown when no context-taking call has created the instance yet.
            throw new IllegalStateException("Handler is not initialized");
        }
    }

    @Override
    protected String getColumnName() {
        return "poi_id";
    }

    @Override
    protected String getTableName() {
        return "favorites";
    }
}
