// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
	AchievementsClient() {
	}

	public Task<Intent> getAchievementsIntent() {
		return Task.forResult(Games.Achievements.getAchievementsIntent(null));
	}

	public void setSteps(String id, int numSteps) {
		Games.Achievements.setSteps(null, id, numSteps);
	}

	public void unlock(String id) {
		Games.Achievements.unlock(null, id);
	}
}
