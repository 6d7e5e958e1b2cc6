/*
 * Stand-in for a Google Play Games page of leaderboard entries (the game server can't be had here).
 * Closing it releases the page: its entries are gone and no further page can be loaded from it.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
	final String leaderboardId;
	final int collection;
	final int start;
	final int size;
	List<LeaderboardScore> scores;

	LeaderboardScoreBuffer(String leaderboardId, int collection, int start, List<LeaderboardScore> scores) {
		this.leaderboardId = leaderboardId;
		this.collection = collection;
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
