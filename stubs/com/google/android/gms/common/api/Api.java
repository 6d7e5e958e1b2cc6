/*
 * Stand-in for Google Play services' API key (Play services can't be had here).
 */
package com.google.android.gms.common.api;

public final class Api {
	final String name;

	public Api(String name) {
		this.name = name;
	}
}
