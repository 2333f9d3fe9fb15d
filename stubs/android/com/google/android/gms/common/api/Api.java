// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.common.api;

/** Names one API that a GoogleApiClient is built with. */
public final class Api {
	final String mName;

	public Api(String name) {
		mName = name;
	}
}
