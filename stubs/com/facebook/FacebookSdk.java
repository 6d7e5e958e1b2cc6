/*
 * Stand-in for the Facebook SDK's set-up (Facebook's sign-in and sharing service can't be had here).
 * It reads the app id from the manifest and the cached access token from the app's preferences.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
	static Context applicationContext;
	static String applicationId;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		try {
			ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
					applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			applicationId = info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
		if (applicationId == null) {
			throw new FacebookException("A Facebook app id must be set in the manifest");
		}
		AccessToken.loadCached(applicationContext);
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
