// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
	LeaderboardsClient() {
	}

	public void submitScore(String leaderboardId, long score) {
		Games.Leaderboards.submitScore(leaderboardId, score);
	}

	public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
		Games.Leaderboards.submitScore(leaderboardId, score);
		return Task.forResult(new ScoreSubmissionData());
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Task.forResult(Games.Leaderboards.getLeaderboardIntent(null, leaderboardId));
	}
}
