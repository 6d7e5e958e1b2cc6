/*
 * Stand-in for Google Play services' advertising id client (Play services can't be had here). The
 * device has one advertising id, made on the first lookup and kept in the device's settings.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences device = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
		String id = device.getString("adid_key", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			device.edit().putString("adid_key", id).commit();
		}
		return new Info(id, device.getBoolean("enable_limit_ad_tracking", false));
	}
}
