/*
 * Returns the same identifier for every call on this installation: read once from the default
 * shared preferences, created and saved there if absent, then cached in a static field.
 */
package com.taldenor.mycity.core.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Identifier of this installation: a random UUID made on first use and kept in the preferences.
 */
public final class UniqueID {

    private static final String PREF_UNIQUE_ID = "unique_id";

    private static String sUniqueId = null;

    private UniqueID() {
    }

    public static synchronized String id(Context pContext) {
        // The method is synchronized, so two first callers cannot each create and store a
        // different UUID.
        if (sUniqueId == null) {
            final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
            sUniqueId = lPrefs.getString(PREF_UNIQUE_ID, null);
            if (sUniqueId == null) {
                sUniqueId = UUID.randomUUID().toString();
                // apply writes to disk in the background; the cached field answers the later calls
                // of this process either way.
                lPrefs.edit().putString(PREF_UNIQUE_ID, sUniqueId).apply();
            }
        }
        return sUniqueId;
    }
}
