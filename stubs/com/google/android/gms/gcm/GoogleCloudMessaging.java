/*
 * Stand-in for Google Cloud Messaging, a push server that can't be had here. The server hands out
 * one registration id per sender for this app and forgets the app's ids on unregister.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
	/** The server's registrations: sender id to registration id. */
	public static final Map<String, String> registrations = new HashMap<String, String>();
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String key = String.join(",", senderIds);
		synchronized (registrations) {
			String id = registrations.get(key);
			if (id == null) {
				id = "APA91" + UUID.randomUUID().toString().replace("-", "");
				registrations.put(key, id);
			}
			return id;
		}
	}

	public void unregister() throws IOException {
		synchronized (registrations) {
			registrations.clear();
		}
	}
}
