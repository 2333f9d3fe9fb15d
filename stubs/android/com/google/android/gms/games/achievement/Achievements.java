// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps, per achievement id, the steps set and whether it is unlocked. */
public class Achievements {
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public final Map<String, Integer> steps = new HashMap<String, Integer>();
	public final Set<String> unlocked = new HashSet<String>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	public void setSteps(GoogleApiClient client, String id, int numSteps) {
		steps.put(id, numSteps);
	}

	public void unlock(GoogleApiClient client, String id) {
		unlocked.add(id);
	}
}
