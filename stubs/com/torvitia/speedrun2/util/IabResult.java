// Stand-in for the in-app billing helper's IabResult.
package com.torvitia.speedrun2.util;

/**
 * A billing response code (OK is success) and its message.
 */
public class IabResult {

	static final int OK = 0;
	static final int ITEM_UNAVAILABLE = 4;

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
