/*
 * Stand-in for Google Play Games' players API (the game server can't be had here).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		synchronized (Games.class) {
			return Games.signedIn == null ? null : Games.signedIn.getPlayerId();
		}
	}
}
