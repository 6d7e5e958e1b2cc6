/*
 * Tests GooglePlayBillingService against InAppBillingStandIn, bound under the Play Store's billing
 * component and BIND action and holding two priced products. Setup clears the static
 * mBillingService so each test binds afresh at launch. A purchase goes out as an intent-sender
 * request with code 1001 and comes back through onActivityResult. The state then reaches native
 * code only after a delay, which purchaseResult steps through. The tests cover the refusals
 * without an account or service, product info, each purchase outcome, restore, and finalising
 * pending orders.
 */
package com.gallador.cocoskit.services.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.InAppBillingStandIn;

import gametest.GameTest;
import gametest.Natives;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GooglePlayBillingServiceTest extends GameTest {
	InAppBillingStandIn store;

	/** The device's part: the Play Store's billing service answers the bind intent. */
	@Before
	public void installStore() throws Exception {
		// mBillingService is static and outlives a test, so it is cleared before the next bind.
		GooglePlayBillingService.mBillingService = null;
		Application app = RuntimeEnvironment.getApplication();
		store = Robolectric.setupService(InAppBillingStandIn.class);
		ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		// Binding to the component returns the store's binder, so the service's bindService
		// connects to it.
		shadowOf(app).setComponentNameAndServiceForBindService(component, store.onBind(null));
		// Prices are given in micro-units; populateProduct later gets them divided by 1000, so
		// 990000 becomes 990.
		store.addProduct("gems_100", "$0.99", 990000, "USD");
		store.addProduct("remove_ads", "$2.99", 2990000, "USD");
	}

	/**
	 * canMakePurchases needs a com.google account on the device as well as a bound service.
	 */
	static void signInToDevice() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
	}

	/**
	 * Delivers a result for code 1001 and checks the report's timing: nothing after 499 ms of
	 * scheduler time, the report after one more ms. It then clears the recorded calls so the next
	 * result is read on its own.
	 */
	Natives.Call purchaseResult(int resultCode, Intent data) throws Exception {
		shadowOf(activity).callOnActivityResult(1001, resultCode, data);
		idleFor(499);
		awaitGL();
		assertNull(Natives.last("reportPurchaseState"));
		idleFor(1);
		awaitGL();
		Natives.Call call = Natives.last("reportPurchaseState");
		Natives.calls.clear();
		return call;
	}

	@Test
	public void withoutAccountOrStoreNothingCanBeBought() {
		// With no account, requests make no native calls and no intent-sender request.
		launch();
		assertFalse(GooglePlayBillingService.canMakePurchases());
		GooglePlayBillingService.productInfoRequest(new String[] { "gems_100" }, new boolean[] { true });
		GooglePlayBillingService.makePurchase("gems_100");
		GooglePlayBillingService.restorePurchases();
		assertEquals(List.of(), Natives.calls);
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		signInToDevice();
		assertTrue(GooglePlayBillingService.canMakePurchases());
		// Dropping the service after sign-in makes canMakePurchases false again, so both
		// conditions are needed.
		GooglePlayBillingService.mBillingService = null;
		assertFalse(GooglePlayBillingService.canMakePurchases());
	}

	@Test
	public void buysRestoresAndFinalisesPurchases() throws Exception {
		signInToDevice();
		launch();
		assertTrue(GooglePlayBillingService.canMakePurchases());
		GooglePlayBillingService.productInfoRequest(new String[] { "gems_100", "remove_ads" }, new boolean[] { true, false });
		assertEquals(List.of("gems_100", "$0.99", "gems_100", 990f, "USD"), Natives.named("populateProduct").get(0).args);
		assertEquals(List.of("remove_ads", "$2.99", "remove_ads", 2990f, "USD"), Natives.named("populateProduct").get(1).args);
		assertEquals(1, Natives.named("productInfoRequestComplete").size());

		GooglePlayBillingService.makePurchase("gems_100");
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// Outcomes traced to the reported state: cancelled with response 1 gives 2, OK with
		// response 6 gives 1, cancelled with no data gives 1. A paid result gives 0 with the
		// product, order id, purchase JSON and signature.
		assertEquals(List.of(2, "", "", "", ""), purchaseResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)).args);
		assertEquals(List.of(1, "", "", "", ""), purchaseResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)).args);
		assertEquals(1, purchaseResult(Activity.RESULT_CANCELED, null).arg(0));
		Intent paid = store.pay("gems_100");
		Natives.Call bought = purchaseResult(Activity.RESULT_OK, paid);
		String orderId = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
		assertEquals(List.of(0, "gems_100", orderId, paid.getStringExtra("INAPP_PURCHASE_DATA"), paid.getStringExtra("INAPP_DATA_SIGNATURE")), bought.args);

		// Buying remove_ads again once it is owned reports state 3 at once, with no activity
		// result needed. restorePurchases then makes exactly one report, for remove_ads.
		GooglePlayBillingService.makePurchase("remove_ads");
		purchaseResult(Activity.RESULT_OK, store.pay("remove_ads"));
		GooglePlayBillingService.makePurchase("remove_ads");
		assertEquals(List.of(3, "remove_ads"), Natives.last("reportPurchaseState").args.subList(0, 2));
		Natives.calls.clear();
		GooglePlayBillingService.restorePurchases();
		assertEquals(1, Natives.calls.size());
		assertEquals(List.of(3, "remove_ads"), Natives.last("reportPurchaseState").args.subList(0, 2));

		// gems_100 stays incomplete until finalisePurchase gets its order id.
		// processIncompletePurchases reports it again with state 0, and after finalising,
		// getPurchases holds one purchase.
		assertTrue(GooglePlayBillingService.hasIncompletePurchases());
		Natives.calls.clear();
		GooglePlayBillingService.processIncompletePurchases();
		assertEquals(List.of(0, "gems_100", orderId), Natives.last("reportPurchaseState").args.subList(0, 3));
		assertTrue(GooglePlayBillingService.finalisePurchase(orderId));
		assertFalse(GooglePlayBillingService.hasIncompletePurchases());
		assertEquals(1, GooglePlayBillingService.getPurchases().size());
	}
}
