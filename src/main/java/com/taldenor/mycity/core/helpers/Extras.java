/*
 * Stores a data type and a numeric id in a Bundle and reads them back, failing loudly if either is
 * missing. setDataId and putDataId write both values under keys named by EBundleKey, and getDataId
 * validates them and returns them as a pair.
 */
package com.taldenor.mycity.core.helpers;

import android.os.Bundle;
import android.support.v4.util.Pair;

import com.taldenor.mycity.core.MyCityConsts.EBundleKey;
import com.taldenor.mycity.core.MyCityConsts.EDataType;

public final class Extras {

//==================================================================================================
// Set data id into extras
//==================================================================================================

    public static Bundle setDataId(EDataType dataType, int id){
        return putDataId(new Bundle(), dataType, id);
    }

    public static Bundle putDataId(Bundle extras, EDataType dataType, int id){
        extras.putSerializable(EBundleKey.DATA_TYPE.key(), dataType);
        extras.putInt(EBundleKey.DATA_ID.key(), id);
        return extras;
    }

//==================================================================================================
// Get and check data id from extras
//==================================================================================================

    private static EDataType assertValidType(Bundle extras){
        // The cast expects the value under this key to be an EDataType. An absent key yields null,
        // which is rejected below.
        EDataType dataType = (EDataType) extras.getSerializable(EBundleKey.DATA_TYPE.key());

        if(dataType == null){
            throw new IllegalArgumentException("Missing data_type parameter");
        }

        return dataType;
    }

    /**
     * The default value of DATA_ID serves as the missing marker, so a real id equal to it is
     * rejected just like an absent one.
     */
    private static int assertValidId(Bundle extras){
        int dataId = extras.getInt(
                EBundleKey.DATA_ID.key(),
                (Integer) EBundleKey.DATA_ID.defaultValue());

        if(dataId == (Integer) EBundleKey.DATA_ID.defaultValue()){
            throw new IllegalArgumentException("Data id not set");
        }

        return dataId;
    }

    public static Pair<EDataType, Integer> getDataId(Bundle extras){
        // Arguments are evaluated left to right, so a missing type is reported before a missing
        // id.
        return new Pair<>(
                assertValidType(extras),
                assertValidId(extras)
        );
    }

//__________________________________________________________________________________________________
// Utility Class
//__________________________________________________________________________________________________

    private Extras(){}
}
