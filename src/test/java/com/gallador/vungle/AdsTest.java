/*
 * Tests the Vungle and Greystripe interstitial ads by launching the game and moving the main
 * looper's clock by set amounts. Each ad is shown, the player closes it by dismissing the newest
 * dialog, and the callbacks the ad code sends are read from Natives. Calls to the native side can
 * land on the GL thread, so awaitGL is needed before reading them. The Vungle test also checks the
 * ad config passed to VunglePub, the music volume around a silent ad, orientation masks, and pause
 * and resume forwarding.
 */
package com.gallador.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.gallador.cocoskit.advertising.greystripe.GreystripeInterstitialAd;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import gametest.GameTest;
import gametest.Natives;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends GameTest {

	/** The player closes the ad that is showing, after watching it for so long. */
	static void closeAd(long watchedMillis) {
		// Advances the main looper clock by the watched time, then runs what the dismissal posted.
		idleFor(watchedMillis);
		ShadowDialog.getLatestDialog().dismiss();
		idle();
	}

	@Test
	public void vunglePlaysAdsAndReportsViewAndEndLater() throws Exception {
		launch();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		VungleInterstitialAd ad = (VungleInterstitialAd) VungleInterstitialAd.create("app-1");
		assertTrue(ServicesManagerHas(VungleService.class));
		// No ad is available until the main looper runs the fetch, so the first show attempt
		// fails.
		assertFalse(ad.isAdAvailable());
		assertFalse(ad.tryShowAd());
		idle();
		assertTrue(ad.isAdAvailable());
		assertEquals(1, Natives.named("nativeAdAvailable").size());

		// The music volume is set before an incentivised show; that ad plays with sound enabled.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		assertTrue(ad.tryShowIncentivisedAd());
		AdConfig played = VunglePub.getInstance().lastPlayedConfig;
		assertEquals(List.of(true, false, true, true), List.of(played.isIncentivized(), played.isBackButtonImmediatelyEnabled(),
				played.isSoundEnabled(), played.isImmersiveMode()));
		awaitGL();
		assertEquals("GLThread", Natives.last("nativeOnVungleAdStart").thread);
		closeAd(20000);
		// At 1400 ms after closing, no view report has arrived; it comes between 1400 and 1600 ms.
		idleFor(1400);
		awaitGL();
		assertNull(Natives.last("nativeOnVungleView"));
		idleFor(200);
		awaitGL();
		// Although 20000 ms passed, the reported watched time is 15000, equal to the duration.
		assertEquals(List.of(true, 15000, 15000), Natives.last("nativeOnVungleView").args);
		assertNull(Natives.last("nativeOnVungleAdEnd"));
		// The end report follows the view report by up to a further 500 ms.
		idleFor(500);
		awaitGL();
		assertEquals(1, Natives.named("nativeOnVungleAdEnd").size());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		assertTrue(ad.tryShowAd());
		// A non-incentivised ad plays with sound off, and the music volume drops to zero while it
		// shows.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		played = VunglePub.getInstance().lastPlayedConfig;
		assertEquals(List.of(false, true, false), List.of(played.isIncentivized(), played.isBackButtonImmediatelyEnabled(), played.isSoundEnabled()));
		closeAd(4000);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		idleFor(1500);
		awaitGL();
		Natives.Call early = Natives.last("nativeOnVungleView");
		assertEquals(List.of(false, 15000), List.of(early.arg(0), early.arg(2)));
		// The watched time of an ad closed after 4000 ms is checked in a 200 ms window to allow
		// for looper steps.
		assertTrue((Integer) early.arg(1) >= 4000 && (Integer) early.arg(1) < 4200);

		// A mask of 3 maps to autoRotate and a mask of 2 to matchVideo.
		ad.setInterfaceOrientationMask(3);
		assertEquals(Orientation.autoRotate, VunglePub.getInstance().getGlobalAdConfig().getOrientation());
		ad.setInterfaceOrientationMask(2);
		assertEquals(Orientation.matchVideo, VunglePub.getInstance().getGlobalAdConfig().getOrientation());
		controller.pause();
		assertTrue(VunglePub.getInstance().isPaused());
		controller.resume();
		assertFalse(VunglePub.getInstance().isPaused());
	}

	static boolean ServicesManagerHas(Class<? extends com.gallador.ogk.Service> type) {
		// True only when ServicesManager returns a service registered under this exact class.
		return com.gallador.ogk.ServicesManager.getInstance().getService(type) != null;
	}

	@Test
	public void greystripeFetchesShowsAndFetchesAgainAfterDismissal() {
		launch();
		GreystripeInterstitialAd ad = new GreystripeInterstitialAd();
		assertFalse(ad.tryShowAd());
		idle();
		assertTrue(ad.tryShowAd());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A second show while the ad is on screen fails.
		assertFalse(ad.tryShowAd());
		closeAd(1000);
		assertEquals(1, Natives.named("gsAdDismissed").size());
		// After dismissal the ad is fetched again, and a show succeeds once the looper has run.
		idle();
		assertTrue(ad.tryShowAd());

		// With no active network, a newly created ad reports one failure once the looper runs.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new GreystripeInterstitialAd();
		idle();
		assertEquals(1, Natives.named("gsAdFailed").size());
	}
}
