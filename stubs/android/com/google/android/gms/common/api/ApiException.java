// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	private final int mStatusCode;

	public ApiException(int statusCode) {
		super("status " + statusCode);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
