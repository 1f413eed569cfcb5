/*
 * Gives lazy singleton access to the webcam module's list. The module must be active: otherwise
 * construction throws, mInstance stays null, and each later getInstance call tries again.
 */
package com.taldenor.mycity.core.modules;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ModuleWebcams extends MyCityModule<AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion.Webcams> {

    private static ModuleWebcams mInstance = null;

    private ModuleWebcams() {
        super(Configuration.EModule.WEBCAMS, true);
    }


    public static ModuleWebcams getInstance() {
        if (mInstance == null) {
            mInstance = new ModuleWebcams();
        }
        return mInstance;

    }


    /**
     * Returns the module's list as given, with no copying.
     */
    public List<AbstractJsonStruct.AbstractObject.Webcam> getWebcams() {
        return mModule.getList();
    }

    /**
     * Linear scan by id; null when no webcam matches.
     */
    public AbstractJsonStruct.AbstractObject.Webcam getWebcam(int id) {
        for (AbstractJsonStruct.AbstractObject.Webcam webcam : mModule.getList()) {
            if (webcam.getId() == id) {
                return webcam;
            }
        }

        return null;
    }
}
