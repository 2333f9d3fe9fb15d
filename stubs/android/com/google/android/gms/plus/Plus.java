// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public class Plus {
	public static final Api API = new Api("Plus.API");
	public static final People PeopleApi = new People();
}
