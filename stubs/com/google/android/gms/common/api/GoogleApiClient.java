/*
 * Stand-in for Google Play services' API client (Play services can't be had here). It connects when
 * a player is signed in to the stand-in game server (Games); otherwise the connection fails with
 * SIGN_IN_REQUIRED and a resolution that opens the sign-in screen.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private boolean connected;

	GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		if (connected) {
			return;
		}
		if (Games.Players.getCurrentPlayerId(null) != null) {
			connected = true;
			builder.callbacks.onConnected(null);
		} else {
			Intent signIn = new Intent("com.google.android.gms.SIGN_IN").setPackage("com.google.android.gms");
			PendingIntent resolution = PendingIntent.getActivity(builder.context, 0, signIn, PendingIntent.FLAG_IMMUTABLE);
			builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
