/*
 * Drives the game's Facebook login, permission and dialog flows by launching the activity, letting
 * the game open its Facebook screens, and answering those screens with chosen result codes and
 * extras. Each answer goes back through the shadow activity's queue of started-for-result screens.
 * The outcome is read back from the nativeOnStateChanged and onDialogCompletes calls that Natives
 * records. Tests clear the recorded calls before any step whose outcome could be mixed up with an
 * earlier call.
 */
package com.gallador.netgameskit.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;

import gametest.GameTest;
import gametest.Natives;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FacebookServiceTest extends GameTest {

	/**
	 * Builds the result a login screen sends back: the token, a fixed user id "u1" and the given
	 * permissions as the granted list.
	 */
	static Intent granted(String token, String... permissions) {
		return new Intent().putExtra("access_token", token).putExtra("user_id", "u1")
				.putStringArrayListExtra("granted_permissions", new ArrayList<String>(List.of(permissions)));
	}

	/** The Facebook screen that the game opened answers. */
	Object answer(int resultCode, Intent data) {
		// Takes the oldest screen opened for a result off the queue, so each call answers the next
		// screen in order and a second call never answers the same screen twice.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		Natives.Call state = Natives.last("nativeOnStateChanged");
		// Gives null when no state change has been recorded yet, so a test can tell "no report"
		// apart from a failed state.
		return state == null ? null : state.arg(0);
	}

	@Test
	public void logsInWithReadAndPublishPermissionsAndOut() {
		launch();
		FacebookService.startLoginWithPermissions(new String[] { "public_profile", "email" }, 0);
		assertEquals(FacebookService.STATE_LOGGED_IN, answer(Activity.RESULT_OK, granted("tok1", "public_profile", "email")));
		assertEquals("tok1", FacebookService.getAccessToken());
		// Cleared so that the next assertion can only see a state reported by the second login,
		// not the one from the first.
		Natives.calls.clear();
		FacebookService.startLoginWithPermissions(new String[] { "email" }, 0);
		assertEquals(FacebookService.STATE_LOGGED_IN, Natives.last("nativeOnStateChanged").arg(0));
		// Asking again for a permission already granted reports logged in at once, and no new
		// screen is opened.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		FacebookService.requestPublishPermissions(new String[] { "publish_actions" }, 0);
		assertEquals(FacebookService.STATE_LOGGED_IN, answer(Activity.RESULT_OK, granted("tok2", "publish_actions")));
		// Publish permissions add to the read permissions from the first login rather than
		// replacing them.
		assertTrue(FacebookService.hasPermission("publish_actions") && FacebookService.hasPermission("email"));

		FacebookService.startLoginWithPermissions(new String[] { "user_friends" }, 0);
		assertEquals(FacebookService.STATE_LOG_IN_FAILED, answer(Activity.RESULT_CANCELED, null));
		FacebookService.startLoginWithPermissions(new String[] { "user_friends" }, 0);
		assertEquals(FacebookService.STATE_LOG_IN_FAILED, answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied")));
		// Cleared so that a failure recorded by the previous answer can't make this one pass.
		Natives.calls.clear();
		FacebookService.startLoginWithPermissions(new String[] { "user_friends" }, 0);
		assertEquals(FacebookService.STATE_LOG_IN_FAILED, answer(Activity.RESULT_OK, new Intent()));
		// An empty result with RESULT_OK still counts as a failed login, and the token from the
		// last good login stays.
		assertEquals("tok2", FacebookService.getAccessToken());

		FacebookService.logout(true);
		assertEquals(FacebookService.STATE_LOGGED_OUT, FacebookService.getActiveSessionState());
		assertEquals("", FacebookService.getAccessToken());
		assertFalse(FacebookService.hasPermission("email"));
	}

	@Test
	public void cachedTokenAppIdCheckAndActivation() {
		// The app id is static, so it is reset here because an earlier test in the same run may
		// have set it.
		FacebookService.facebookAppId = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.AccessTokenCache", Context.MODE_PRIVATE).edit()
				.putString("token", "cached").commit();
		launch();
		assertEquals(FacebookService.STATE_NOT_LOGGED_IN_HAS_CACHED_TOKEN, FacebookService.getActiveSessionState());
		assertEquals("cached", FacebookService.getAccessToken());
		// The newest entry in the activations list is the one from this launch.
		assertEquals("YOUR_FACEBOOK_APP_ID", AppEventsLogger.activations.get(AppEventsLogger.activations.size() - 1));

		FacebookService.setFacebookAppId("YOUR_FACEBOOK_APP_ID");
		// Once an id is set, setting a different one must throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> FacebookService.setFacebookAppId("1234"));
		// Pausing and resuming must log a new activation, which is then read as the newest entry.
		controller.pause().resume();
		assertEquals("1234", AppEventsLogger.activations.get(AppEventsLogger.activations.size() - 1));
	}

	@Test
	public void dialogsReportTheirResultsById() throws Exception {
		launch();
		int share = FacebookDialog.showShare("My score", "Beat it", "https://example.com/game", "https://example.com/shot.png");
		idle();
		answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
		int invite = FacebookDialog.showAppInvite("https://example.com/app", "https://example.com/preview.png");
		idle();
		answer(Activity.RESULT_CANCELED, null);
		// The dialog opens from the UI thread, even while the GL thread is busy.
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks the GL thread on the latch until it is counted down.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		int request = FacebookDialog.showGameRequest("Help", "Send a life", "life", new String[] { "f1", "f2" }, 2);
		idle();
		// Peeked rather than taken so that answer() below can still take this screen off the
		// queue.
		Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
		// Released before answering; otherwise awaitGL would wait behind the blocked task and fail
		// after its ten second limit.
		busy.countDown();
		assertEquals("f1,f2", screen.getStringExtra("to"));
		assertEquals("ASKFOR", screen.getStringExtra("action_type"));
		answer(Activity.RESULT_OK, new Intent().putExtra("error", "network"));

		// Dialog ids are consecutive: with share = 5, invite must be 6 and request 7.
		assertEquals(List.of(share + 1, invite + 1), List.of(invite, request));
		awaitGL();
		List<Natives.Call> results = Natives.named("onDialogCompletes");
		for (Natives.Call result : results) {
			assertEquals("GLThread", result.thread);
		}
		// The share answered with a post id is the only result not cancelled; the cancelled invite
		// and the request answered with an error both report true.
		assertEquals(List.of(share, false), results.get(0).args);
		assertEquals(List.of(invite, true), results.get(1).args);
		assertEquals(List.of(request, true), results.get(2).args);
	}
}
