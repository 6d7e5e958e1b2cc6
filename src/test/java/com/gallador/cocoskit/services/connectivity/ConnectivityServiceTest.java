/*
 * Checks the status code ConnectivityService gives, both pushed through onNetworkStatusChanged on
 * a CONNECTIVITY_ACTION broadcast and returned by updateConnectionStatus. The network helper sets
 * what the shadow ConnectivityManager reports as the active network, with a negative type meaning
 * none.
 */
package com.gallador.cocoskit.services.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gametest.GameTest;
import gametest.Natives;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityServiceTest extends GameTest {

	/**
	 * A CONNECTED state is paired with the CONNECTED detailed state and any other state with
	 * CONNECTING, so the two always agree.
	 */
	static void network(int type, NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING,
				type, 0, true, state));
	}

	@Test
	public void broadcastAndQueryGiveWifiMobileOrNone() {
		launch();
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// The broadcast reaches the receiver only when the main looper runs, hence idle before
		// reading the callback.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Connected Wi-Fi maps to 3 and connected mobile to 2.
		assertEquals(3, Natives.last("onNetworkStatusChanged").arg(0));
		assertEquals(3, ConnectivityService.updateConnectionStatus());

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(2, Natives.last("onNetworkStatusChanged").arg(0));
		assertEquals(2, ConnectivityService.updateConnectionStatus());

		// No network and a network still connecting both give 1; a connected ethernet network,
		// which is neither Wi-Fi nor mobile, gives 0.
		network(-1, null);
		assertEquals(1, ConnectivityService.updateConnectionStatus());
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
		assertEquals(1, ConnectivityService.updateConnectionStatus());
		network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED);
		assertEquals(0, ConnectivityService.updateConnectionStatus());
	}
}
