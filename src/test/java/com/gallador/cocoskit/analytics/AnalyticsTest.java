/*
 * Checks the analytics and tracking wrappers against their back ends. Mixpanel events are sent to
 * a local HTTP server and read back from the request bodies. Adjust is checked through native
 * calls recorded by Natives and through lines in its log. MobileAppTracker and Fiksu keep a sent
 * list that the test compares.
 */
package com.gallador.cocoskit.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Base64;

import com.adjust.sdk.AdjustAttribution;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.gallador.cocoskit.advertising.mobileapptracker.MobileAppTrackerHelper;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.external.fiksu.FiksuTrackingService;
import com.gallador.ogk.ServicesManager;
import com.mobileapptracker.MobileAppTracker;
import com.sun.net.httpserver.HttpServer;

import gametest.GameTest;
import gametest.Natives;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends GameTest {

	/** The events that Mixpanel delivered to the local endpoint, by name, up to the one named. */
	static Map<String, JSONObject> delivered(BlockingQueue<String> bodies, String name) throws Exception {
		// Maps event name to properties; a later event with the same name replaces an earlier one.
		Map<String, JSONObject> events = new HashMap<String, JSONObject>();
		while (!events.containsKey(name)) {
			// Each body gets up to 30 seconds to arrive. A null means nothing came, and the test
			// fails naming the event it was waiting for.
			String body = bodies.poll(30, TimeUnit.SECONDS);
			assertNotNull(name + " was not delivered", body);
			for (String pair : body.split("&")) {
				// The data= form field holds the events as URL-encoded Base64 of a JSON array.
				// substring(5) drops the field name, then the value is URL-decoded, Base64-decoded
				// and parsed.
				if (pair.startsWith("data=")) {
					JSONArray batch = new JSONArray(new String(Base64.decode(URLDecoder.decode(pair.substring(5), "UTF-8"), Base64.DEFAULT), StandardCharsets.UTF_8));
					for (int i = 0; i < batch.length(); i++) {
						// Events from bodies received before the one carrying the named event are
						// kept too, so the caller can check other events that arrived during the
						// same wait.
						events.put(batch.getJSONObject(i).getString("event"), batch.getJSONObject(i).getJSONObject("properties"));
					}
				}
			}
		}
		return events;
	}

	@Test
	public void mixpanelTracksWithSuperPropertiesAndFlushesToItsEndpoint() throws Exception {
		BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the endpoint setting.
		HttpServer endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		endpoint.createContext("/track", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Answers each request with the one-byte body "1", declaring a length that matches the
			// byte written.
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('1');
			exchange.close();
		});
		endpoint.start();
		// The settings go into the app's metadata before launch. They point events at the local
		// server and turn off the fallback, decide checks and view crawler.
		Bundle settings = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.gallador.aliencreeJJ").applicationInfo.metaData;
		settings.putString("com.mixpanel.android.MPConfig.EventsEndpoint", "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/track?ip=1");
		settings.putBoolean("com.mixpanel.android.MPConfig.DisableFallback", true);
		settings.putBoolean("com.mixpanel.android.MPConfig.DisableDecideChecker", true);
		settings.putBoolean("com.mixpanel.android.MPConfig.DisableViewCrawler", true);
		launch();
		try {
			MixPanelService.init("token123");
			MixPanelService.setDistinctId("player-1");
			assertEquals("player-1", MixPanelService.getDistinctId());
			MixPanelService.addSuperProperties("{\"level\":3}");
			// addSuperPropertiesOnce keeps the level of 3 already set and adds only mode, so
			// level_up carries level 3, mode hard and its own coins of 5.
			MixPanelService.addSuperPropertiesOnce("{\"level\":9,\"mode\":\"hard\"}");
			MixPanelService.track("level_up", "{\"coins\":5}");
			// Properties that are not JSON still let the event be sent, just without them.
			MixPanelService.track("opened", "not json");
			MixPanelService.flush();
			Map<String, JSONObject> events = delivered(bodies, "level_up");
			JSONObject levelUp = events.get("level_up");
			assertEquals(5, levelUp.getInt("coins"));
			assertEquals(3, levelUp.getInt("level"));
			assertEquals("hard", levelUp.getString("mode"));
			assertEquals("player-1", levelUp.getString("distinct_id"));
			assertEquals("token123", levelUp.getString("token"));
			assertFalse(events.get("opened").has("coins"));

			// After clearing, later events carry no super properties.
			MixPanelService.clearSuperProperties();
			MixPanelService.track("closed", null);
			MixPanelService.reset();
			assertFalse(delivered(bodies, "closed").get("closed").has("level"));
			// reset also drops super properties added after the clear, so after_reset has no
			// level.
			MixPanelService.addSuperProperties("{\"level\":4}");
			MixPanelService.reset();
			MixPanelService.track("after_reset", null);
			MixPanelService.flush();
			assertFalse(delivered(bodies, "after_reset").get("after_reset").has("level"));

			// The sample group is a number from 0 to 99 and stays the same between calls.
			int group = MixPanelService.getSampleGroup();
			assertTrue(group >= 0 && group < 100);
			assertEquals(group, MixPanelService.getSampleGroup());
		} finally {
			endpoint.stop(0);
		}
	}

	@Test
	public void adjustChecksManifestAndReportsAttribution() throws Exception {
		launch();
		AdjustTrackingService adjust = ServicesManager.getInstance().getService(AdjustTrackingService.class);
		assertNotNull(adjust);
		// A first call with this token produces no tracking result yet, because no attribution has
		// arrived.
		AdjustTrackingService.setTokenAndEnvironment("YOURAPPTOKEN", 0);
		awaitGL();
		assertNull(Natives.last("reportTrackingResult"));
		// Once set, a different token, a different environment, or the value 7 each throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> AdjustTrackingService.setTokenAndEnvironment("OTHERTOKEN00", 0));
		assertThrows(IllegalStateException.class, () -> AdjustTrackingService.setTokenAndEnvironment("YOURAPPTOKEN", 1));
		assertThrows(IllegalStateException.class, () -> AdjustTrackingService.setTokenAndEnvironment("YOURAPPTOKEN", 7));

		AdjustAttribution attribution = new AdjustAttribution();
		attribution.trackerToken = "tt1";
		attribution.trackerName = "Organic";
		attribution.network = "net";
		attribution.campaign = "camp";
		attribution.adgroup = "group";
		attribution.creative = "art";
		// An attribution change is reported to native code on the GL thread, as these six fields
		// in this order.
		adjust.onAttributionChanged(attribution);
		awaitGL();
		String[] fields = { "tt1", "Organic", "net", "camp", "group", "art" };
		assertEquals("GLThread", Natives.last("reportTrackingResult").thread);
		assertArrayEquals(fields, (String[]) Natives.last("reportTrackingResult").arg(1));
		// The recorded calls are cleared, so the next report can only come from setting the token
		// again. That call sends the stored attribution, with true as its first argument.
		Natives.calls.clear();
		AdjustTrackingService.setTokenAndEnvironment("YOURAPPTOKEN", 0);
		awaitGL();
		assertEquals(true, Natives.last("reportTrackingResult").arg(0));
		assertArrayEquals(fields, (String[]) Natives.last("reportTrackingResult").arg(1));

		AdjustTrackingService.trackEvent("abc123");
		AdjustTrackingService.trackRevenueEvent("def456", "0,99 €", 0.99, "EUR");
		// The revenue event appears in the log with five decimals, as 0.99000 EUR.
		awaitAdjust("(event'abc123')", 1);
		awaitAdjust("(event(0.99000 EUR, 'def456'))", 1);
		controller.pause();
		// Pausing ends a subsession. Resuming starts the second one, since the first started with
		// launch.
		awaitAdjust("Subsession end", 1);
		controller.resume();
		awaitAdjust("Subsession start", 2);
	}

	/** Waits until the Adjust SDK has logged, so many times, that it has done what the message says. */
	static void awaitAdjust(String message, int times) throws InterruptedException {
		// 200 tries, 50 ms apart, give the SDK about 10 seconds. Each try recounts every matching
		// line from the start of the log.
		for (int tries = 0; tries < 200; tries++) {
			int seen = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
				seen += item.msg.contains(message) ? 1 : 0;
			}
			if (seen >= times) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Adjust never logged " + message);
	}

	@Test
	public void trackersReceiveInstallsPurchasesAndEvents() throws Exception {
		launch();
		MobileAppTrackerHelper.init("mat-key", "adv-1");
		MobileAppTrackerHelper.trackInstall();
		MobileAppTrackerHelper.trackUpdate();
		MobileAppTrackerHelper.trackPurchase(4.99f, "USD");
		// The tracker is a private static field, read by reflection to check what it was given and
		// what it sent.
		java.lang.reflect.Field tracker = MobileAppTrackerHelper.class.getDeclaredField("mobileAppTracker");
		tracker.setAccessible(true);
		MobileAppTracker mat = (MobileAppTracker) tracker.get(null);
		assertEquals(List.of("adv-1", "mat-key"), List.of(mat.advertiserId, mat.key));
		// The float price is widened to double before it is printed, so 4.99f appears as
		// 4.989999771118164; the test builds the expected text the same way.
		assertEquals(List.of("install", "update", "action purchase " + (double) 4.99f + " USD"), mat.sent);

		// The sent list is static, so it is cleared to drop entries left by earlier calls.
		FiksuTrackingManager.sent.clear();
		FiksuTrackingService.trackOneOffEvent(2);
		FiksuTrackingService.trackOneOffEvent(7);
		FiksuTrackingService.trackRecurringEvent(3);
		FiksuTrackingService.trackRevenueEvent(5, 1.99, "EUR");
		FiksuTrackingService.trackRevenueEvent(0, 2.5, "GBP");
		// Event numbers 2, 3 and 5 keep their names, while 7 and 0 become EVENT1. Recurring events
		// go out as purchases of 0.0 USD.
		assertEquals(List.of("registration EVENT2", "registration EVENT1", "purchase EVENT3 0.0 USD", "purchase EVENT5 1.99 EUR",
				"purchase EVENT1 2.5 GBP"), FiksuTrackingManager.sent);
	}
}
