/*
 * Maps lowercase string keys to action constants. The static block runs after all constants exist
 * and fills the lookup behind from, which returns null for an unknown key.
 */
package com.taldenor.mycity.core.data;

import java.util.HashMap;

@SuppressWarnings({"unused"})
public enum EMyCityActionKeys {
    POI("poi"),
    VISIT("visit"),
    POI_GROUP("poi_group"),
    NEWS("news"),
    WEBCAM("webcam"),
    OFFER("offer"),
    VISIT_GROUP("visit_group");

    private static HashMap<String, EMyCityActionKeys> mMap = new HashMap<>();
    //Object part
    public String identifier;

    static {
        for (EMyCityActionKeys key : EMyCityActionKeys.values())
            mMap.put(key.identifier, key);
    }

    EMyCityActionKeys(String identifier) {
        this.identifier = identifier;
    }

    public static EMyCityActionKeys from(String id) {
        return mMap.get(id);
    }
}
