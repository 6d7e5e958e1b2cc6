/*
 * Tests GooglePlayGamesService against the Games API, where Games.signIn sets the current player
 * and signOut clears it. The first test signs in through a resolution with request code 9001 and
 * checks the result codes: cancelled, failed, OK. The second submits scores from four players,
 * pages leaderboards through named buffers and updates achievements. It also opens the
 * achievements and leaderboards screens with code 2045, disconnects on RESULT_RECONNECT_REQUIRED,
 * and ends with the activity destroyed.
 */
package com.gallador.cocoskit.services.googleplaygames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import gametest.GameTest;
import gametest.Natives;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class GooglePlayGamesServiceTest extends GameTest {

	@Before
	public void signedOut() {
		// Games keeps its player in static state, so each test starts signed out.
		Games.signOut(null);
	}

	ShadowActivity.IntentSenderRequest signInScreen() {
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	@Test
	public void signsInThroughTheResolutionAndReportsFailures() {
		launch();
		assertFalse(GooglePlayGamesService.isConnected());
		assertEquals(List.of(), Natives.calls);

		GooglePlayGamesService.signIn();
		ShadowActivity.IntentSenderRequest screen = signInScreen();
		assertEquals(9001, screen.requestCode);
		// A second signIn while the first resolution is pending starts no new request.
		GooglePlayGamesService.signIn();
		assertSame(screen, signInScreen());
		shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		// A cancelled resolution reports -1 with "User Cancelled"; a failed sign-in reports 4 and
		// also shows an alert dialog.
		assertEquals(List.of(-1, "User Cancelled"), Natives.last("onSignInError").args);

		GooglePlayGamesService.signIn();
		shadowOf(activity).callOnActivityResult(9001, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
		assertEquals(4, Natives.last("onSignInError").arg(0));
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		GooglePlayGamesService.signIn();
		Games.signIn("g1", "Gail");
		shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertEquals(1, Natives.named("onConnected").size());
		assertTrue(GooglePlayGamesService.isConnected());

		GooglePlayGamesService.signOut();
		assertFalse(GooglePlayGamesService.isConnected());
		assertNull(Games.Players.getCurrentPlayerId(null));
	}

	@Test
	public void keepsAchievementsAndLoadsScorePages() throws Exception {
		String[] names = { "Ann", "Bob", "Cid", "Dee" };
		// Each player submits 1000 * (i + 1), so the scores run from 1000 for p0 to 4000 for p3.
		// The activity launches once, after the first sign-in.
		for (int i = 0; i < names.length; i++) {
			Games.signIn("p" + i, names[i]);
			if (i == 0) {
				launch();
			}
			GooglePlayGamesService.updateLeaderboardScore("board", 1000 * (i + 1));
		}
		// p3's later score of 1 leaves 4000 in place, as the top page shows.
		GooglePlayGamesService.updateLeaderboardScore("board", 1);
		GooglePlayGamesService.getTopLeaderboardScores("board", "top", 2, false, 2);
		awaitGL();
		Natives.Call top = Natives.last("onLeaderboardResult");
		// A result carries the buffer id and the current player's id, then names, ids, raw scores,
		// grouped score text ("4,000") and ranks, ranks 1 and 2 here.
		assertEquals(List.of("top", "p3"), top.args.subList(0, 2));
		assertArrayEquals(new String[] { "Dee", "Cid" }, (String[]) top.arg(2));
		assertArrayEquals(new String[] { "p3", "p2" }, (String[]) top.arg(3));
		assertArrayEquals(new long[] { 4000, 3000 }, (long[]) top.arg(4));
		assertArrayEquals(new String[] { "4,000", "3,000" }, (String[]) top.arg(5));
		assertArrayEquals(new long[] { 1, 2 }, (long[]) top.arg(6));

		// The "top" buffer continues from where it stopped, so the next page has ranks 3 and 4.
		GooglePlayGamesService.getMoreScoresForBufferId("top", 2, 0);
		awaitGL();
		assertArrayEquals(new long[] { 3, 4 }, (long[]) Natives.last("onLeaderboardResult").arg(6));
		Games.signIn("p1", "Bob");
		GooglePlayGamesService.getCenteredLeaderboardScores("board", "mid", 2, true, 3);
		awaitGL();
		// The social collection holds only Bob, whose friends the server doesn't know.
		assertArrayEquals(new String[] { "Bob" }, (String[]) Natives.last("onLeaderboardResult").arg(2));
		int results = Natives.named("onLeaderboardResult").size();
		// An unknown buffer id reports nothing.
		GooglePlayGamesService.getMoreScoresForBufferId("unknown", 2, 0);
		awaitGL();
		assertEquals(results, Natives.named("onLeaderboardResult").size());

		GooglePlayGamesService.unlockAchievement("first_win");
		// Increments add up for p1: 3 + 0 + 4 = 7. setAchievementIncrement sets the count to 5.
		// Keys are "player/achievement".
		GooglePlayGamesService.incrementAchievement("coins", 3);
		GooglePlayGamesService.incrementAchievement("coins", 0);
		GooglePlayGamesService.incrementAchievement("coins", 4);
		GooglePlayGamesService.setAchievementIncrement("levels", 5);
		assertTrue(Games.Achievements.unlocked.contains("p1/first_win"));
		assertEquals(7, (int) Games.Achievements.steps.get("p1/coins"));
		assertEquals(5, (int) Games.Achievements.steps.get("p1/levels"));

		GooglePlayGamesService.showAchievements();
		// Both screens are started for a result with code 2045, and that code with
		// RESULT_RECONNECT_REQUIRED disconnects the service.
		assertEquals(2045, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GooglePlayGamesService.showLeaderboards();
		assertEquals(2045, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		shadowOf(activity).callOnActivityResult(2045, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(GooglePlayGamesService.isConnected());

		// While disconnected, the unlock is dropped and showLeaderboards starts no screen.
		GooglePlayGamesService.unlockAchievement("second_win");
		assertFalse(Games.Achievements.unlocked.contains("p1/second_win"));
		GooglePlayGamesService.showLeaderboards();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(2, Natives.named("onConnected").size());
		// After signOut, showAchievements starts the sign-in screen (9001) in its place.
		GooglePlayGamesService.signOut();
		GooglePlayGamesService.showAchievements();
		assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		controller.pause().stop().destroy();
		// mLBScoreBufferMap is a private static field, so reflection reads it to check that
		// destroying the activity emptied it.
		java.lang.reflect.Field buffers = GooglePlayGamesService.class.getDeclaredField("mLBScoreBufferMap");
		buffers.setAccessible(true);
		assertTrue(((Map<?, ?>) buffers.get(null)).isEmpty());
	}
}
