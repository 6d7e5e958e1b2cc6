/*
 * Stand-in for Google Play Games' achievements API (the game server can't be had here). The server
 * keeps each player's steps and unlocked achievements, keyed "playerId/achievementId".
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
	public final Map<String, Integer> steps = new HashMap<String, Integer>();
	public final Set<String> unlocked = new HashSet<String>();

	public synchronized void unlockImmediate(GoogleApiClient client, String id) {
		unlocked.add(key(id));
	}

	public synchronized void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		Integer done = steps.get(key(id));
		steps.put(key(id), (done == null ? 0 : done) + numSteps);
	}

	/** Steps only go up: a lower count leaves the achievement as it is. */
	public synchronized void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		Integer done = steps.get(key(id));
		steps.put(key(id), Math.max(done == null ? 0 : done, numSteps));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").setPackage("com.google.android.gms");
	}

	private static String key(String id) {
		return Games.Players.getCurrentPlayerId(null) + "/" + id;
	}
}
