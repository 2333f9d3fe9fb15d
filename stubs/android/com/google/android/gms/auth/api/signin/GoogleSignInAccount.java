// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String mId;
	private final String mDisplayName;

	GoogleSignInAccount(String id, String displayName) {
		mId = id;
		mDisplayName = displayName;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
