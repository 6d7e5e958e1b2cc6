/*
 * Drives the game activity through its lifecycle and checks several behaviours: which services it
 * registers and in what order, that each Service hook is forwarded, the splash view, the hidden
 * system bars and how they are hidden again, and native memory trimming. launch, services, idle,
 * idleFor, awaitGL, controller and activity come from GameTest, and Natives holds the recorded
 * native calls with the thread each ran on.
 */
package com.gallador.cocoskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.contacts.ContactsService;
import com.gallador.cocoskit.services.gcm.GCMService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.external.fiksu.FiksuTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;

import gametest.GameTest;
import gametest.Natives;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OutplayActivityTest extends GameTest {
	/**
	 * The immersive flags the activity sets. Checks mask the visibility with this value so that
	 * other visibility bits are ignored.
	 */
	static final int HIDDEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

	/**
	 * Records each hook name in the order it is called, so a test can assert the exact sequence
	 * the activity forwards.
	 */
	static class Probe extends Service {
		final List<String> hooks = new ArrayList<String>();

		@Override public void init() { hooks.add("init"); }
		@Override public void onCreate(Bundle state) { hooks.add("create"); }
		@Override public void onStart() { hooks.add("start"); }
		@Override public void onResume() { hooks.add("resume"); }
		@Override public void onPause() { hooks.add("pause"); }
		@Override public void onSaveInstanceState(Bundle state) { hooks.add("save"); }
		@Override public void onStop() { hooks.add("stop"); }
		@Override public void onDestroy() { hooks.add("destroy"); }
		/**
		 * Request and result are recorded as numbers: request 7 with RESULT_OK becomes "result 7
		 * -1", because RESULT_OK is -1.
		 */
		@Override public void onActivityResult(int request, int result, Intent data) { hooks.add("result " + request + " " + result); }
	}

	@Test
	public void launchRegistersServicesShowsSplashAndHidesBars() throws Exception {
		Probe probe = new Probe();
		// Added before launch, so init runs here; the create, start and resume that follow come
		// from the launched activity.
		ServicesManager.getInstance().addService(probe);
		launch();

		List<Class<?>> types = new ArrayList<Class<?>>();
		for (Service service : services()) {
			types.add(service.getClass());
		}
		// The whole list is compared in order, so adding, removing or moving a service makes this
		// assertion fail.
		assertEquals(List.of(AdjustTrackingService.class, Probe.class, FacebookService.class, S3InterfaceService.class,
				GooglePlayGamesService.class, GooglePlayBillingService.class, GCMService.class, ContactsService.class,
				FiksuTrackingService.class), types);
		assertEquals(List.of("init", "create", "start", "resume"), probe.hooks);

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The splash view and the banner ad layout both hang directly off the content view.
		assertSame(content, ((OutplayActivity) activity).splashView.getParent());
		assertSame(content, activity.getBannerAdLayout().getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(HIDDEN, activity.getWindow().getDecorView().getSystemUiVisibility() & HIDDEN);

		// An activity result and then each remaining lifecycle step must reach the probe exactly
		// once, in this order.
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
		controller.pause().saveInstanceState(new Bundle()).stop().destroy();
		assertEquals(List.of("init", "create", "start", "resume", "result 7 -1", "pause", "save", "stop", "destroy"), probe.hooks);
	}

	@Test
	public void servicesStartOncePerProcess() throws Exception {
		launch();
		// A second launch in the same process must not register the services again, yet
		// ActivityLocator must point at the new activity.
		int registered = services().size();
		controller.pause().stop().destroy();
		launch();
		assertEquals(registered, services().size());
		assertSame(activity, com.gallador.ogk.ActivityLocator.getActivity());
	}

	@Test
	public void splashIsDismissedAndShownOnlyOnce() {
		launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child count while the splash is shown; dismissing it must remove exactly one child.
		int withSplash = content.getChildCount();

		OutplayActivity.dismissSplashScreen();
		idle();
		assertNull(((OutplayActivity) activity).splashView);
		assertEquals(withSplash - 1, content.getChildCount());
		// A second dismiss, with no splash left, changes nothing.
		OutplayActivity.dismissSplashScreen();
		idle();
		assertEquals(withSplash - 1, content.getChildCount());

		// Two shows in a row still add back only a single splash view.
		OutplayActivity.showSplashScreen();
		OutplayActivity.showSplashScreen();
		idle();
		assertNotNull(((OutplayActivity) activity).splashView);
		assertEquals(withSplash, content.getChildCount());
	}

	@Test
	public void barsAreHiddenAgainHalfASecondAfterVolumeKeyOrFocus() {
		launch();
		View decor = activity.getWindow().getDecorView();

		decor.setSystemUiVisibility(0);
		// A volume key hides the bars again 500 ms later: at 499 ms they are still shown, and one
		// more millisecond hides them.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idleFor(499);
		assertEquals(0, decor.getSystemUiVisibility());
		idleFor(1);
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		decor.setSystemUiVisibility(0);
		// Other keys schedule no re-hide, so the bars stay shown even after a full second.
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		idleFor(1000);
		assertEquals(0, decor.getSystemUiVisibility());

		activity.onWindowFocusChanged(true);
		idleFor(500);
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		decor.setSystemUiVisibility(0);
		// Losing focus before the 500 ms have passed means no re-hide happens.
		activity.onWindowFocusChanged(true);
		activity.onWindowFocusChanged(false);
		idleFor(1000);
		assertEquals(0, decor.getSystemUiVisibility());
	}

	@Test
	public void trimMemoryRunsNativeTrimOnGLThreadForListedLevels() throws Exception {
		launch();
		// Six trim levels go in, but exactly four nativeTrimMemory calls must come out, each on
		// the GL thread. Which levels produce those calls is not checked here.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		awaitGL();
		List<Natives.Call> trims = Natives.named("nativeTrimMemory");
		assertEquals(4, trims.size());
		for (Natives.Call trim : trims) {
			assertEquals("GLThread", trim.thread);
		}
	}
}
