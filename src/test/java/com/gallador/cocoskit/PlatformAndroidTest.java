/*
 * Checks PlatformAndroid's static helpers against a launched activity: app and device details,
 * metadata, installed-app checks, opening the store, URLs, mail and other apps, plus
 * CryptoAndroid's round trip. installApp fakes another application in the package manager so
 * intents can resolve to it. The tests turn on Robolectric's checkActivities, so starting an
 * intent that nothing resolves fails, and then compare results before and after installApp.
 */
package com.gallador.cocoskit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.gallador.cocoskit.cryptography.CryptoAndroid;

import gametest.GameTest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlatformAndroidTest extends GameTest {

	/**
	 * Registers a package with one activity named <package>.Main and an intent filter for the
	 * given action. With a scheme, the filter matches data URIs of that scheme; without one, it
	 * gets the launcher category so the package counts as a launchable app.
	 */
	static void installApp(String packageName, String action, String scheme) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		} else {
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	@Test
	public void reportsAppAndDeviceInfo() throws Exception {
		launch();
		assertEquals("1.0", PlatformAndroid.getAppVersionString());
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, PlatformAndroid.getDeviceType());
		assertEquals(Build.VERSION.RELEASE, PlatformAndroid.getOSVersion());
		// Each call gives a fresh UUID that parses, while the install identifier stays the same
		// across calls.
		assertNotEquals(UUID.fromString(PlatformAndroid.generateUUID()), UUID.fromString(PlatformAndroid.generateUUID()));
		String install = PlatformAndroid.getInstallIdentifier();
		assertEquals(install, PlatformAndroid.getInstallIdentifier());
		// Both lookups read the application's metadata; a key that is not there gives null rather
		// than an exception.
		assertEquals("cocos2dcpp", PlatformAndroid.getBundleKeyValue("android.app.lib_name"));
		assertNull(PlatformAndroid.getBundleKeyValue("missing"));
		assertEquals("Game", activity.getAppDisplayName());
		assertEquals("sandbox", activity.getMetadata("AdjustEnvironment"));
		assertNull(activity.getMetadata("missing"));

		// False before installApp and true after, so the check follows what the package manager
		// can resolve for that package.
		assertFalse(PlatformAndroid.isExternalAppInstalled("com.example.other"));
		installApp("com.example.other", Intent.ACTION_MAIN, null);
		assertTrue(PlatformAndroid.isExternalAppInstalled("com.example.other"));
	}

	@Test
	public void reviewPageIsRecordedOnlyWhenTheStoreOpens() {
		launch();
		controller.recreate();
		String review = "market://details?id=com.gallador.aliencreeJJ";
		assertEquals(review, PlatformAndroid.getReviewPageURI());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Without a market handler the update page cannot open, yet openReviewPage still returns
		// true; neither call marks the app as reviewed.
		assertFalse(PlatformAndroid.openUpdatePage());
		assertTrue(PlatformAndroid.openReviewPage());
		assertFalse(PlatformAndroid.hasReviewedApp());

		installApp("com.android.vending", Intent.ACTION_VIEW, "market");
		assertTrue(PlatformAndroid.openUpdatePage());
		// Opening the update page now succeeds but still does not count as a review.
		assertFalse(PlatformAndroid.hasReviewedApp());
		assertTrue(PlatformAndroid.openReviewPage());
		assertEquals(Uri.parse(review), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		// Only the review page, once a market handler starts it, sets hasRatedApp in shared
		// preferences, and hasReviewedApp reports that value.
		assertTrue(PlatformAndroid.hasReviewedApp());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("IdolWordsPrefs", Context.MODE_PRIVATE).getBoolean("hasRatedApp", false));
	}

	@Test
	public void opensUrlsMailAndOtherApps() {
		launch();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With no https handler installed, the URL cannot open and openUrl reports false.
		assertFalse(PlatformAndroid.openUrl("https://example.com/page"));
		installApp("com.example.browser", Intent.ACTION_VIEW, "https");
		assertTrue(PlatformAndroid.openUrl("https://example.com/page"));
		assertEquals(Uri.parse("https://example.com/page"), shadowOf(activity).getNextStartedActivity().getData());

		// Turned off so the mail chooser starts without a resolving handler. The chooser wraps a
		// SENDTO intent carrying a mailto URI, with the subject and body as extras.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		PlatformAndroid.sendUserEmail("friend@example.com", "Join me", "Play with me");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals(Uri.parse("mailto:friend@example.com"), email.getData());
		assertEquals("Join me", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me", email.getStringExtra(Intent.EXTRA_TEXT));

		// An app that is not installed starts nothing; an installed one starts an activity in its
		// own package.
		PlatformAndroid.launchExternalApp("com.example.missing");
		assertNull(shadowOf(activity).getNextStartedActivity());
		installApp("com.example.other", Intent.ACTION_MAIN, null);
		PlatformAndroid.launchExternalApp("com.example.other");
		assertEquals("com.example.other", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void cryptoRoundTripsAndLeavesInputOnBadKey() {
		// A 16-byte key and a 16-byte message; the encrypted form comes back as 32 bytes and
		// decrypts to the same bytes.
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		byte[] plain = "level 7 unlocked".getBytes(StandardCharsets.UTF_8);
		byte[] secret = CryptoAndroid.encrypt(plain, key);
		assertEquals(32, secret.length);
		assertArrayEquals(plain, CryptoAndroid.decrypt(secret, key));

		byte[] shortKey = "12345".getBytes(StandardCharsets.UTF_8);
		// A 5-byte key, or decrypting with a different 16-byte key, returns the very same input
		// array instead of throwing.
		assertSame(plain, CryptoAndroid.encrypt(plain, shortKey));
		assertSame(secret, CryptoAndroid.decrypt(secret, shortKey));
		assertSame(secret, CryptoAndroid.decrypt(secret, "fedcba9876543210".getBytes(StandardCharsets.UTF_8)));
	}
}
