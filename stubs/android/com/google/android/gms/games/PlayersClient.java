// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** The player comes from the signed-in account. */
public class PlayersClient {
	private final GoogleSignInAccount mAccount;

	PlayersClient(GoogleSignInAccount account) {
		mAccount = account;
	}

	public Task<Player> getCurrentPlayer() {
		if (mAccount == null)
			return Task.forException(new ApiException(4));
		return Task.forResult(new Player(mAccount.getId(), mAccount.getDisplayName()));
	}
}
