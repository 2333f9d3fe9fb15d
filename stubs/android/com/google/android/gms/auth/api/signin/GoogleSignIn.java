// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Holds the one account signed in on the device. The sign-in screen belongs to the host: a run
 * plays the user there with signInOnScreen, or cancels, and hands the result to the activity.
 */
public class GoogleSignIn {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
	static final int SIGN_IN_CANCELLED = 12501;
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_NAME = "displayName";

	static GoogleSignInAccount sAccount = null;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return sAccount;
	}

	/** The user signs in on the sign-in screen; returns the screen's result data. */
	public static Intent signInOnScreen(String id, String displayName) {
		sAccount = new GoogleSignInAccount(id, displayName);
		return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, displayName);
	}

	/** A cancelled screen gives no data, or data without an account. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || !data.hasExtra(EXTRA_ID))
			return Task.forException(new ApiException(SIGN_IN_CANCELLED));
		return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME)));
	}
}
