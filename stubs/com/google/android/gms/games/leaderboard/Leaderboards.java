/*
 * Stand-in for Google Play Games' leaderboards API (the game server can't be had here). The server
 * keeps each player's best score per leaderboard, higher first; time spans are not told apart. It
 * knows no one's friends, so the social collection holds the signed-in player alone.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	public static final int PAGE_DIRECTION_NEXT = 0;
	public static final int PAGE_DIRECTION_PREV = 1;
	/** LeaderboardVariant's collections: 0 is public, 1 is social. */
	static final int COLLECTION_SOCIAL = 1;

	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	private final Map<String, Map<String, Long>> best = new HashMap<String, Map<String, Long>>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		String playerId = Games.Players.getCurrentPlayerId(client);
		Map<String, Long> scores = best.get(leaderboardId);
		if (scores == null) {
			scores = new HashMap<String, Long>();
			best.put(leaderboardId, scores);
		}
		Long previous = scores.get(playerId);
		if (previous == null || score > previous) {
			scores.put(playerId, score);
		}
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		return page(client, leaderboardId, collection, 0, maxResults);
	}

	public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		List<String> order = new ArrayList<String>(ranked(client, leaderboardId, collection).keySet());
		int position = order.indexOf(Games.Players.getCurrentPlayerId(client));
		return page(client, leaderboardId, collection, Math.max(0, position - maxResults / 2), maxResults);
	}

	public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		if (buffer.scores == null) {
			throw new IllegalStateException("The buffer has been closed");
		}
		int start = pageDirection == PAGE_DIRECTION_PREV ? Math.max(0, buffer.start - maxResults) : buffer.start + buffer.size;
		return page(client, buffer.leaderboardId, buffer.collection, start, maxResults);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").setPackage("com.google.android.gms");
	}

	private synchronized PendingResult<LoadScoresResult> page(GoogleApiClient client, String leaderboardId, int collection, int start, int maxResults) {
		final List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		int rank = 0;
		for (Map.Entry<String, Long> entry : ranked(client, leaderboardId, collection).entrySet()) {
			rank++;
			if (rank > start && scores.size() < maxResults) {
				scores.add(new LeaderboardScore(Games.player(entry.getKey()), entry.getValue(), rank));
			}
		}
		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(leaderboardId, collection, start, scores);
		return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			public LeaderboardScoreBuffer getScores() {
				return buffer;
			}
		});
	}

	private Map<String, Long> ranked(GoogleApiClient client, String leaderboardId, int collection) {
		Map<String, Long> ranked = new LinkedHashMap<String, Long>();
		Map<String, Long> scores = best.get(leaderboardId);
		String playerId = Games.Players.getCurrentPlayerId(client);
		if (scores != null) {
			List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(scores.entrySet());
			// Every leaderboard here ranks higher scores first, and equal scores keep the hash
			// map's iteration order. Play Games leaderboards can also be set to rank lower scores
			// first.
			entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
			for (Map.Entry<String, Long> entry : entries) {
				if (collection != COLLECTION_SOCIAL || entry.getKey().equals(playerId)) {
					ranked.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return ranked;
	}
}
