package com.taldenor.mycity.core.network;

public class NetworkSuccess extends AbstractNetworkResponse {
	private final String mEntity;
	private final AbstractJsonStruct mObject;

	/**
	 * create a new NetworkSuccess
	 *
	 * @param entity the raw entity
	 * @param object the decoded result
	 */
	public NetworkSuccess(Status status, String entity, AbstractJsonStruct object) {
		super(status);
		mEntity = entity;
		mObject = object;
	}

	/**
	 * @return the raw entity
	 */
	@Deprecated
	public String getEntity() {
		return mEntity;
	}

	/**
	 * @return the actual AbstractObject extracted from getEntity()
	 */
	public AbstractJsonStruct getJsonObject() {
		return mObject;
	}

	/**
	 * @return if the result was cached (false) or not ! (true)
	 */
	public boolean isNotFromCache() {
		// A null raw entity marks a result served from cache. Any non-null entity counts as fresh.
		return null != mEntity;
	}
}
