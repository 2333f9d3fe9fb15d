// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	/** Status of a silent sign-in that needs the user. */
	static final int SIGN_IN_REQUIRED = 4;

	GoogleSignInClient() {
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		if (GoogleSignIn.sAccount == null)
			return Task.forException(new ApiException(SIGN_IN_REQUIRED));
		return Task.forResult(GoogleSignIn.sAccount);
	}

	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN);
	}

	public Task<Void> signOut() {
		GoogleSignIn.sAccount = null;
		return Task.forResult(null);
	}
}
