/*
 * Failure result for Handler.onError, holding a status, the raw response text and a cause; the
 * three-argument constructor supplies an UnknownError built from the message.
 */
package com.taldenor.mycity.core.network;

public class NetworkError extends AbstractNetworkResponse {
	public final String response;
	public final Throwable error;

	public NetworkError(int code, String message, String response) {
		this(code, message, response, new UnknownError(message));
	}

	public NetworkError(int code, String message, String response, Throwable error) {
		super(new Status(code, message));
		this.response = response;
		this.error = error;
	}

	@Override
	public String toString() {
		// Full detail only when both cause and response exist; otherwise the response alone, or a
		// fixed text when response is null.
		if (this.error == null || this.response == null) {
			if (this.response != null) {
				return this.response;
			}
			return "We got an error without anything to log";
		} else {
			return String.format("Error type: %s\nstatus: %d\nresponse: %s", this.error.getClass().toString(), mStatus.getCode(), this.response);
		}
	}

}
