/*
 * Base for network responses, holding the Status given at construction and returning it from
 * getStatus.
 */
package com.taldenor.mycity.core.network;

public abstract class AbstractNetworkResponse {
    protected final Status mStatus;

    public AbstractNetworkResponse(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
