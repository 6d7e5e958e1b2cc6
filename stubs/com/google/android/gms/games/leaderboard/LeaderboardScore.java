/*
 * Stand-in for a Google Play Games leaderboard entry (the game server can't be had here).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final Player holder;
	private final long rawScore;
	private final long rank;

	LeaderboardScore(Player holder, long rawScore, long rank) {
		this.holder = holder;
		this.rawScore = rawScore;
		this.rank = rank;
	}

	public Player getScoreHolder() {
		return holder;
	}

	public long getRawScore() {
		return rawScore;
	}

	public String getDisplayScore() {
		return String.format("%,d", rawScore);
	}

	public long getRank() {
		return rank;
	}
}
