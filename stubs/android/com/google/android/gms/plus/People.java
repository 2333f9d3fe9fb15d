// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {
	People() {
	}

	/** The signed-in account's person, or null when the client has no connected Plus API. */
	public Person getCurrentPerson(GoogleApiClient client) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
		if (account == null || !client.hasConnectedApi(Plus.API))
			return null;
		return new Person(account.getId());
	}
}
