/*
 * Immutable code and message pair, built either directly or from an ApiRequest.Result, whose
 * source becomes the message.
 */
package com.taldenor.mycity.core.network;

public class Status {
	private final int mCode;
	private final String mMessage;

	public Status(int code, String message){
		this.mCode = code;
		this.mMessage = message;
	}

	public Status(ApiRequest.Result r) {
		this.mCode = r.code;
		this.mMessage = r.source;
	}

	/**
	 * @return the HTTP code
	 */
	public int getCode() {
		return this.mCode;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return this.mMessage;
	}

}
