/*
 * Stand-in for a Google Play Games page of leaderboard entries (the game server can't be had here).
 * Closing it frees the entries; where the page lies stays, so that the next page can be loaded.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
	final String leaderboardId;
	final int start;
	final int size;
	private List<LeaderboardScore> scores;

	LeaderboardScoreBuffer(String leaderboardId, int start, List<LeaderboardScore> scores) {
		this.leaderboardId = leaderboardId;
		this.start = start;
		this.size = scores.size();
		this.scores = scores;
	}

	public int getCount() {
		return scores == null ? 0 : scores.size();
	}

	public LeaderboardScore get(int position) {
		return scores.get(position);
	}

	public void close() {
		scores = null;
	}
}
