/*
 * Stand-in for the Play Store's billing service (Play Store billing can't be had here). It answers
 * unpaid: it knows only the products that a test adds, owns nothing, and a purchase is paid only by
 * a test's own call to pay. Consuming a purchase drops it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends Service {
	static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> pendingPayloads = new LinkedHashMap<String, String>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			synchronized (products) {
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					if (products.containsKey(sku)) {
						details.add(products.get(sku).toString());
					}
				}
			}
			Bundle answer = response(OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			synchronized (products) {
				if (!products.containsKey(sku)) {
					return response(ITEM_UNAVAILABLE);
				}
				if (owned.containsKey(sku)) {
					return response(ITEM_ALREADY_OWNED);
				}
				pendingPayloads.put(sku, developerPayload);
			}
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			Bundle answer = response(OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandIn.this, sku.hashCode(), screen,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// All owned items come back in one answer; the continuation token is ignored and none
			// is returned, whereas the Play Store can page long lists with one.
			ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
			synchronized (products) {
				for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
					items.add(purchase.getKey());
					data.add(purchase.getValue().toString());
					signatures.add(sign(purchase.getValue().toString()));
				}
			}
			Bundle answer = response(OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (products) {
				for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
					if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
						owned.remove(purchase.getKey());
						return OK;
					}
				}
			}
			return ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** A test's call: the store lists this product. */
	public void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) throws JSONException {
		synchronized (products) {
			products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
					.put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode).put("title", sku));
		}
	}

	/**
	 * A test's call: the user pays on the purchase screen of the last buy intent for this product.
	 * Returns the data that the screen sends back with RESULT_OK.
	 */
	public Intent pay(String sku) throws JSONException {
		JSONObject purchase;
		synchronized (products) {
			if (!pendingPayloads.containsKey(sku)) {
				throw new IllegalStateException("No purchase screen is open for " + sku);
			}
			purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", pendingPayloads.remove(sku)).put("purchaseToken", UUID.randomUUID().toString());
			owned.put(sku, purchase);
		}
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}

	private static String sign(String data) {
		// A hex string of the data's hash code, not a Base64 RSA signature like the Play Store's,
		// so verifying it against the app's public key fails.
		return Integer.toHexString(data.hashCode());
	}
}
