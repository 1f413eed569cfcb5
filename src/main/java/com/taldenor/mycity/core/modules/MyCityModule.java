/*
 * Base for modules that load their data from DataManager by module type when constructed. The
 * fetched module is cast to T without a check; when forbidNonActive is set, construction fails for
 * an inactive module.
 */
package com.taldenor.mycity.core.modules;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

abstract class MyCityModule<T extends AbstractJsonStruct.AbstractModule> {

    protected final Configuration.EModule mType;

    protected final T mModule;

    MyCityModule(Configuration.EModule type, boolean forbidNonActive) {
        mType = type;
        // The cast is unchecked, so a module of the wrong type only fails later, when a member of
        // T is used.
        mModule = (T)DataManager.getInstance().getModule(mType);

        // Activation is checked after the fetch, so an inactive module still aborts construction
        // with a RuntimeException.
        if (forbidNonActive && !isActivated()) {
            throw new RuntimeException("Module is not activated");
        }
    }

    /**
     * Asks DataManager every time, so the answer tracks the current activation state.
     */
    public boolean isActivated() {
        return DataManager.getInstance().isModuleActive(mType);
    }
}
