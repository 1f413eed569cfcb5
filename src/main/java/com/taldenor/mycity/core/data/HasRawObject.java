/*
 * Exposes an item's raw network object; getId defaults to that object's id.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

public interface HasRawObject<T extends AbstractJsonStruct.AbstractObject> {
    T getRawObject();

    default int getId() {
        return getRawObject().getId();
    }
}
