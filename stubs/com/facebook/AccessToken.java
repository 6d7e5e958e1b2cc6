/*
 * Stand-in for the Facebook SDK's access token (Facebook's sign-in and sharing service can't be had
 * here). The current token is cached in the app's preferences.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static final String CACHE = "com.facebook.AccessTokenCache";
	private static AccessToken current;

	/**
	 * Unlike the SDK's access token, this one keeps no expiry date, declined permissions or token
	 * source, and has no getExpires or isExpired.
	 */
	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken token) {
		current = token;
		if (FacebookSdk.applicationContext != null) {
			SharedPreferences.Editor cache = FacebookSdk.applicationContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear();
			if (token != null) {
				cache.putString("token", token.token).putString("applicationId", token.applicationId)
						.putString("userId", token.userId).putStringSet("permissions", token.permissions);
			}
			cache.commit();
		}
	}

	static synchronized void loadCached(Context context) {
		SharedPreferences cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		String token = cache.getString("token", null);
		current = token == null ? null : new AccessToken(token, cache.getString("applicationId", null),
				cache.getString("userId", null), cache.getStringSet("permissions", Collections.<String>emptySet()));
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
