/*
 * Answers platform queries with static methods that reach the current activity through
 * ActivityLocator: app version, device and OS strings, install identifier, activity meta-data,
 * store links, URLs and external apps. The constructor fills the static state: the meta-data
 * bundle, the saved rated flag and the store URLs with the package name. Before it runs,
 * getBundleKeyValue logs and returns null, and the review URLs hold only their prefixes. The rated
 * flag and the install identifier are kept in SharedPreferences, so they persist across restarts.
 */
package com.gallador.cocoskit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gallador.ogk.ActivityLocator;

import java.util.UUID;

public class PlatformAndroid {
	private static final String LOG_TAG = "PLATFORM_ANDROID_JAVA";
	/**
	 * Holds the hasRatedApp flag; the install identifier lives in a separate preferences file
	 * named UUID.
	 */
	private static final String PREFS_FILE = "IdolWordsPrefs";

	private static boolean m_hasRatedApp;
	private static Bundle m_bundle = null;

	private static String GOOGLEPLAY_REVIEW_URL = "market://details?id=";
	private static String AMAZON_REVIEW_URL = "amzn://apps/android?p=";

	public PlatformAndroid(Activity activity) {
		PackageManager packageManager = activity.getPackageManager();
		try {
			ActivityInfo activityInfo = packageManager.getActivityInfo(
					activity.getComponentName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			// If the activity has no meta-data, m_bundle keeps any bundle from an earlier
			// construction or stays null.
			if (null != activityInfo.metaData) {
				m_bundle = activityInfo.metaData;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Exception throw: " + e.toString());
		}

		// Read through ActivityLocator rather than the activity parameter, so ActivityLocator must
		// already hold an activity.
		m_hasRatedApp = ActivityLocator
				.getActivity()
				.getSharedPreferences(PlatformAndroid.PREFS_FILE,
						Context.MODE_PRIVATE).getBoolean("hasRatedApp", false);

		GOOGLEPLAY_REVIEW_URL = "market://details?id=" + activity.getPackageName();
		AMAZON_REVIEW_URL = "amzn://apps/android?p=" + activity.getPackageName();
	}

	public static String generateUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Returns the manifest versionName, or an empty string when the package lookup fails.
	 */
	public static String getAppVersionString() {
		String lResult = "";
		Context lContext = ActivityLocator.getActivity();
		try {
			PackageInfo packageInfo = lContext.getPackageManager()
					.getPackageInfo(lContext.getPackageName(), 0);
			lResult = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			lResult = "";
		}

		return lResult;
	}

	public static String getDeviceType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 1 gives the Google Play link and 2 the Amazon link. Any other value returns an empty string;
	 * the assertion only fails when assertions are enabled.
	 */
	public static String getReviewPageURI() {
		// 1 = Google Play, 2 = Amazon
		switch (ActivityLocator.getActivityExt().getAndroidVariant()) {
		case 1:
			return GOOGLEPLAY_REVIEW_URL;
		case 2:
			return AMAZON_REVIEW_URL;
		default:
			assert false;
			return "";

		}
	}

	/**
	 * Creates a random UUID on the first call and stores it, so later calls return the same value.
	 * commit writes synchronously before the id is returned.
	 */
	public static String getInstallIdentifier() {
		Context ctx = ActivityLocator.getActivity();
		SharedPreferences prefs = ctx.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String id = prefs.getString("uuid", "");
		if (id.isEmpty()) {
			UUID uuid = UUID.randomUUID();
			id = uuid.toString();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uuid", id);
			editor.commit();
		}
		return id;
	}

	public static String getBundleKeyValue(String key) {
		// Store Bundle in static member m_bundle and reuse it later
		String outString = null;
		if (m_bundle != null) {
			outString = m_bundle.getString(key);
		} else {
			Log.e(LOG_TAG, "Bundle Returned NULL");
		}
		return outString;
	}

	/**
	 * Only a successfully started activity sets and persists the rated flag; the method returns
	 * true whether or not the page opened.
	 */
	public static boolean openReviewPage() {
		if (openUrl(getReviewPageURI())) {
			m_hasRatedApp = true;
			SharedPreferences.Editor editor = ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
			editor.putBoolean("hasRatedApp", m_hasRatedApp);
			editor.commit();
		}
		return true;
	}

	/**
	 * Opens the same store page as openReviewPage but leaves the rated flag unchanged.
	 */
	public static boolean openUpdatePage() {
		return openUrl(getReviewPageURI());
	}

	public static boolean hasReviewedApp() {
		return m_hasRatedApp;
	}

	/**
	 * Returns false when startActivity throws, for example when no app handles the URI.
	 */
	public static boolean openUrl(String url) {
		boolean ret = false;
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			ActivityLocator.getActivity().startActivity(it);
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Shows a chooser of apps that handle mailto; unlike openUrl, exceptions from startActivity
	 * reach the caller.
	 */
	public static void sendUserEmail(String adr, String subject, String text) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + adr));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		ActivityLocator.getActivity().startActivity(Intent.createChooser(emailIntent,"Send Invite by..."));
	}
	
	/**
	 * Only NameNotFoundException maps to false; any package the manager knows counts as installed.
	 */
	public static boolean isExternalAppInstalled(String packageName) {
		boolean ret = false;

		PackageManager manager = ActivityLocator.getActivity().getPackageManager();
		try {
			manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * When getLaunchIntentForPackage returns null, addCategory throws and the empty catch ends the
	 * method silently, as it does for any other launch failure.
	 */
	public static void launchExternalApp(String packageName) {
		PackageManager manager = ActivityLocator.getActivity().getPackageManager();
		try {
			Intent i = manager.getLaunchIntentForPackage(packageName);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			ActivityLocator.getActivity().startActivity(i);
		} catch (Exception e) {
		}
	}
}
