/*
 * Stand-in for Google Play services' pending result (Play services can't be had here). The stand-in
 * game server answers at once, so the callback gets the result when it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
