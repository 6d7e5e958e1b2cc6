/*
 * Launch registers with GCM under the sender id, stores the registration id and app version in
 * "GCMPrefs", and hands the id back through returnRegistrationID; unregister empties the
 * registrations. The advertising ID reads "Unknown" until init loads it and calls
 * nativeOnInfoLoaded once.
 */
package com.gallador.cocoskit.services.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallador.cocoskit.utils.advertisingid.AdvertisingID;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import gametest.GameTest;
import gametest.Natives;

import org.junit.Test;

public class GCMServiceTest extends GameTest {

	@Test
	public void registersAtLaunchAndUnregisters() {
		launch();
		String id = GoogleCloudMessaging.registrations.get("YOUR_GCM_SENDER_ID");
		assertTrue(id.startsWith("APA91"));
		SharedPreferences prefs = activity.getSharedPreferences("GCMPrefs", Context.MODE_PRIVATE);
		assertEquals(id, prefs.getString("REGISTRATION_ID", null));
		// The registered app version is stored as 1, so a stored id can be matched to the version
		// that made it.
		assertEquals(1, prefs.getInt("REGISTERED_VERSION", 0));
		assertEquals(id, GCMService.returnRegistrationID());

		GCMService.unregister();
		assertTrue(GoogleCloudMessaging.registrations.isEmpty());
	}

	@Test
	public void advertisingIdIsUnknownUntilLoaded() throws Exception {
		launch();
		assertEquals("Unknown", AdvertisingID.getAdvertisingID());
		// The id is loaded off the caller's path; idle lets the posted load and its native
		// callback run.
		AdvertisingID.init();
		idle();
		assertEquals(1, Natives.named("nativeOnInfoLoaded").size());
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), AdvertisingID.getAdvertisingID());
	}
}
