/*
 * Stand-in for the Play Games API: no game server. Each score, unlock and increment is logged with its
 * id and value; each screen is an intent that names it and, for one leaderboard, its id.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Calls only log; the real API sends them to the game server.
 */
public final class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "games";
	private static final String TAG = "Games";

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboardId", leaderboardId);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String achievementId) {
			Log.i(TAG, "unlock " + achievementId);
		}

		public static void increment(GoogleApiClient client, String achievementId, int steps) {
			Log.i(TAG, "increment " + achievementId + " " + steps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
