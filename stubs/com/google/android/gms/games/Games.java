/*
 * Stand-in for Google Play Games, a sign-in service and game server that can't be had here. The
 * server keeps its players, achievements and scores in memory; nobody is signed in until the user
 * signs in on the screen that a connection's resolution opens (signIn below).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final com.google.android.gms.games.Players Players = new Players();
	public static final com.google.android.gms.games.achievement.Achievements Achievements = new com.google.android.gms.games.achievement.Achievements();
	public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards = new com.google.android.gms.games.leaderboard.Leaderboards();

	static final Map<String, Player> players = new HashMap<String, Player>();
	static Player signedIn;

	/** What the user does on the sign-in screen: signs in as this player. */
	public static synchronized void signIn(String playerId, String displayName) {
		Player player = players.get(playerId);
		if (player == null) {
			player = new Player(playerId, displayName);
			players.put(playerId, player);
		}
		signedIn = player;
	}

	public static synchronized void signOut(GoogleApiClient client) {
		signedIn = null;
	}

	public static synchronized Player player(String playerId) {
		return players.get(playerId);
	}
}
