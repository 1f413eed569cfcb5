package com.taldenor.mycity.core.helpers;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.Comparator;

public class PeriodComparator {

    private static final int DEFAULT_EQUALITY_BEHAVIOR = -1;

    /**
     * Orders periods by start time, earliest first, and equal start times by id. A period with no
     * start date sorts first; two of them go by id.
     */
    public static Comparator<AbstractJsonStruct.AbstractObject.Period> startTime(){
        return new Comparator<AbstractJsonStruct.AbstractObject.Period>() {
            @Override
            public int compare(AbstractJsonStruct.AbstractObject.Period  o1, AbstractJsonStruct.AbstractObject.Period  o2) {

                if(o1.getStartDate() == null || o2.getStartDate() == null){
                    if (o1.getStartDate() == o2.getStartDate()) {
                        return o1.getId() - o2.getId();
                    }
                    return o1.getStartDate() == null ? DEFAULT_EQUALITY_BEHAVIOR : -DEFAULT_EQUALITY_BEHAVIOR;
                }

                long diff = o1.getStartDate().getMillis() - o2.getStartDate().getMillis();

                if(diff == 0){
                    return o1.getId() - o2.getId();
                }else if (diff < 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }

}
