/*
 * Connects an app's in-app purchases to native code through Google Play's billing v3 service.
 * onStart binds the Play Store billing service asynchronously and keeps its proxy in a static
 * field, which the static billing methods use once canMakePurchases reports support; onDestroy
 * unbinds it. productInfoRequest records which products are consumable and pushes SKU details to
 * native code. makePurchase launches the buy flow, whose result returns through onActivityResult
 * and reaches native reportPurchaseState on the GL thread. Owned consumables are consumed by
 * finalisePurchase, and the order IDs it records let the pending-purchase checks retry consumption
 * instead of reporting those purchases again.
 */
package com.gallador.cocoskit.services.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingService extends Service
{
	/**
	 * Outcome codes sent to native code, separate from Play response codes: for example, Play code
	 * 1 becomes CANCELLED (2), and makePurchase passes the literal 3 (RESTORED).
	 */
	static final int PURCHASE_OUTCOME_SUCCESS	= 0;
	static final int PURCHASE_OUTCOME_FAILED	= 1;
	static final int PURCHASE_OUTCOME_CANCELLED	= 2;
	static final int PURCHASE_OUTCOME_RESTORED	= 3;
	
	public static final String LOG_TAG = "GooglePlayBillingService_java";
	
	/**
	 * Null until onServiceConnected runs after binding, and cleared on disconnect or destroy;
	 * canMakePurchases returns false while it is null.
	 */
	static IInAppBillingService mBillingService;
	
	/**
	 * Filled only by productInfoRequest; isConsumable treats any product never listed there as
	 * non-consumable.
	 */
	static HashMap<String,Boolean> productIdToConsumable = new HashMap<String,Boolean>();
	
	/**
	 * Order IDs whose consume call returned without a RemoteException; entries are never removed.
	 */
	static ArrayList<String> finalisedOrders = new ArrayList<String>();
	
	/**
	 * Stays empty until init runs, and every billing call passes it as the caller's package.
	 */
	static String mPackageName = "";
	
	/**
	 * The fields are parsed from the purchase JSON, while data and dataSignature keep the raw
	 * strings that are handed unchanged to native code.
	 */
	static class Purchase
	{
		public String sku;
		public String orderId;
		public String purchaseToken;
		public String data;
		public String dataSignature;
	}
	
    ServiceConnection mServiceConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBillingService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBillingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	@Override
	public void init()
	{		
		mPackageName = ActivityLocator.getAppContext().getPackageName();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{ 
		Log.e(LOG_TAG,"onActivityResult" + Integer.toString(resultCode));
		
		// 1001 is the request code makePurchase uses to launch the buy flow; results for any other
		// request code are ignored.
		if(requestCode == 1001)
		{
			// With no intent the code falls back to 3, which reportPurchaseResult maps to FAILED.
			// An intent without the extra yields 0, which counts as success.
			final int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 3;
			
			final String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : "";
			
			final String dataSignature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : "";
			
			// Native callbacks are delivered on the GL thread, here after a 500 ms delay.
			ThreadHelper.postDelayedOnGLThread(
				new Runnable()
				{
					public void run()
					{
						reportPurchaseResult(responseCode, purchaseData, dataSignature);
					}
				}, 500);
		}
	}
		
	@Override
	public void onDestroy()
	{
		// Unbinds only while a proxy is held, so no unbind happens after a disconnect has already
		// cleared it.
		if(mBillingService != null)
		{
			Context context = ActivityLocator.getAppContext();
			
			context.unbindService(mServiceConn);
			
			mBillingService = null;
		}
	}
	
	@Override
	public void onStart() 
	{
		if(mBillingService == null)
		{
			Intent serviceIntent = new Intent();
		   
			serviceIntent.setAction("com.android.vending.billing.InAppBillingService.BIND");
		  
			serviceIntent.setPackage("com.android.vending");
			
			Context context = ActivityLocator.getAppContext();
			
			// Resolves the Play Store's billing component explicitly; if nothing resolves, no bind
			// happens and canMakePurchases stays false.
			ResolveInfo info = context.getPackageManager().resolveService(serviceIntent, 0);
			
			if(info != null)
			{ 
				if(info.serviceInfo != null)
				{ 
					serviceIntent.setComponent(new ComponentName(info.serviceInfo.applicationInfo.packageName, info.serviceInfo.name));
					
					// Binding is asynchronous, so billing calls made before onServiceConnected
					// fire still see a null proxy.
					context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	/**
	 * productIds and productConsumables are parallel arrays. When billing is unavailable nothing
	 * runs, and productInfoRequestComplete is not called either.
	 */
	static public void productInfoRequest(final String[] productIds, final boolean[] productConsumables)
	{
		if(GooglePlayBillingService.canMakePurchases())
		{
			List<String> productIdList = new ArrayList<String>();
			
			for(int i = 0;i < productIds.length; ++i)
			{
				productIdList.add(productIds[i]);
				
				// A repeated product ID overwrites the flag stored for it earlier.
				productIdToConsumable.put(productIds[i], productConsumables[i]);
			}
					
			Bundle querySkus = new Bundle();
			
			querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>)productIdList);
			
			Bundle skuDetails = new Bundle();
				
			try
			{
			
				// If this throws, skuDetails stays an empty Bundle: getInt then gives 0 and
				// DETAILS_LIST is null, so no products are populated.
				skuDetails = mBillingService.getSkuDetails(3 /*Billing v3*/, mPackageName, "inapp", querySkus);
			} 
			catch (RemoteException e)
			{
				Log.e(LOG_TAG,"Error getting skuDetails: " + e.toString());
			}
			
			ArrayList<String> response = new ArrayList<String>();
			
			int responseCode = skuDetails.getInt("RESPONSE_CODE");
			
			if (responseCode != 0)
			{
				Log.e(LOG_TAG, "skuDetails returned an error, response code: " + responseCode);
			}
			else
			{
				response = skuDetails.getStringArrayList("DETAILS_LIST");
			}
			
			if (response != null)
			{
				for (String thisResponse : response) 
				{
					JSONObject object;
					
					try
					{
						object = new JSONObject(thisResponse);
						
						final String productId = object.getString("productId");
						final String price = object.getString("price");
						// The title passed to native code is the product ID, not the store's
						// title.
						final String title = productId;
						final String currencyCode = object.getString("price_currency_code");
						// Divides micros by 1000, so 990000 micros becomes 990.0.
						final float priceAmount = (float)object.getDouble("price_amount_micros") / 1000.0f;
						
						populateProduct(productId, price, title,priceAmount, currencyCode);
					}
					
					catch(JSONException e)
					{
						// A malformed entry is skipped, and the remaining entries are still
						// populated.
						e.printStackTrace();
					}
				}
			}
			
			// Called even when the query failed or returned no products.
			productInfoRequestComplete();
		}
	}
	
	static public native void populateProduct(String name, String price, String title, float fPriceRaw, String currencyCode);
	
	static public native void productInfoRequestComplete();
	
	/**
	 * True only with a Google account, a bound proxy and an isBillingSupported result of 0. If the
	 * call throws, ret keeps its initial 0, so the result is still true.
	 */
	static public boolean canMakePurchases()
	{
		boolean supported = false;
		
		if(deviceHasGoogleAccount())
		{
			int ret = 0;
			if(mBillingService != null)
			{
				try
				{
					ret = mBillingService.isBillingSupported(3, mPackageName, "inapp");
				}
				catch (RemoteException e)
				{
					Log.e(LOG_TAG,"Error calling isBillingSupported, error: " + e.toString() + " responseCode: " + ret);
				}
				
				supported = ret == 0;
			}
		}
		
		return supported;
	}
	
	static public void makePurchase(String productId)	
	{
		if(GooglePlayBillingService.canMakePurchases())
		{
			Bundle buyIntentBundle = new Bundle();
			
			// The developer payload is the current time in milliseconds and is not checked
			// anywhere in this class.
			String developerPayload = String.valueOf(System.currentTimeMillis());
			
			try
			{
				buyIntentBundle = mBillingService.getBuyIntent(3, mPackageName, productId, "inapp", developerPayload);
				
				Log.e(LOG_TAG,"makePurchase, canMakePurchases, buyIntentBundle:  " + buyIntentBundle.toString());
			} 
			catch (RemoteException e)
			{
				Log.e(LOG_TAG,"Error calling getBuyIntent, error: " + e.toString() + " responseCode: " + buyIntentBundle.getInt("RESPONSE_CODE"));
			}
			
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			
			// Response 0 launches the Play purchase UI, and its result comes back to
			// onActivityResult under request code 1001.
			if(responseCode == 0)
			{
				Log.d(LOG_TAG,"starting flow");
				
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				
				try
				{
					ActivityLocator.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0,0,0);
				}
				catch (IntentSender.SendIntentException e)
				{
		            Log.e(LOG_TAG,"Error calling startIntentSenderForResult, error: ");
		
				}
			}
			else if(responseCode == 7) //item already owned
			{
				// With response 7 no UI is shown; each owned purchase with this SKU is reported
				// straight away with outcome 3 (RESTORED).
				for(Purchase purchase : GooglePlayBillingService.getPurchases())
				{
					if(purchase.sku.equals(productId))
					{
						reportPurchaseState(3, purchase); 
					}
				}
			}
			else
			{
				Log.e(LOG_TAG, String.format("Error with response %d", responseCode));
			}
		}
	}
	
	/**
	 * createPurchase returns null when data is missing or unparseable, for example after a cancel;
	 * native code then receives empty strings.
	 */
	static void reportPurchaseResult(int responseCode, String data, String dataSignature)
	{
		Purchase purchase = GooglePlayBillingService.createPurchase(data, dataSignature);
		
		int outcome = GooglePlayBillingService.PURCHASE_OUTCOME_FAILED;
		
		switch(responseCode)
		{
			case 0: 
			{
				outcome = GooglePlayBillingService.PURCHASE_OUTCOME_SUCCESS;
				
				Log.d(LOG_TAG,"Purchase Success");
	        }
			break;
			
			case 1: 
			{
				outcome = GooglePlayBillingService.PURCHASE_OUTCOME_CANCELLED;
			}
			break;
			
			case 3:	
			{
				outcome = GooglePlayBillingService.PURCHASE_OUTCOME_FAILED;
			}
			break;
			
			// Response 7, like any code not listed, leaves the outcome at FAILED.
			case 7:	//item already owned
			{
			}
			break;
		}
		
		reportPurchaseState(outcome, purchase);
	}
	
	/**
	 * Non-consumables are skipped. A consumable already in finalisedOrders has its consume
	 * retried, and any other consumable is reported as SUCCESS so native code can finalise it.
	 */
	public static void processIncompletePurchases()
	{
		for(Purchase purchase : getPurchases())
		{
			if(!isConsumable(purchase.sku))
			{
				continue;
			}
			
			if(finalisedOrders.contains(purchase.orderId))
			{
				// There is already a finalising request in process
				try
				{
					mBillingService.consumePurchase(3, mPackageName, purchase.purchaseToken);
				}
				catch (RemoteException e)
				{
					Log.e(LOG_TAG,"Error calling consumePurchase, error: " + e.toString() + " responseCode: " + 0);
				}
			}
			else
			{
				GooglePlayBillingService.reportPurchaseState(PURCHASE_OUTCOME_SUCCESS, purchase);
			}
		}
	}
	
	/**
	 * Returns true at the first owned consumable that is not yet finalised. As a side effect, it
	 * retries consumption for finalised orders it passes on the way.
	 */
	public static boolean hasIncompletePurchases()
	{		
		for(Purchase purchase : getPurchases())
		{
			if(!isConsumable(purchase.sku))
			{
				continue;
			}
			
			if(finalisedOrders.contains(purchase.orderId))
			{
				// There is already a finalising request in process
				try
				{
					mBillingService.consumePurchase(3, mPackageName, purchase.purchaseToken);
				}
				catch (RemoteException e)
				{
					Log.e(LOG_TAG,"Error calling consumePurchase, error: " + e.toString() + " responseCode: " + 0);
				}
			}
			else
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Consumes the owned purchase whose orderId matches, if that product is consumable. The order
	 * is added to finalisedOrders whatever response code consumePurchase returns.
	 */
	public static boolean finalisePurchase(String internalOrderId)
	{
		Log.d(LOG_TAG,"Finalising");
		
		List<Purchase> list = getPurchases();
		
		int responseCode = 0;
		
		for(Purchase purchase : list)
		{
			if(internalOrderId.equals(purchase.orderId))
			{
				if(isConsumable(purchase.sku))
				{					
					try
					{
						responseCode = mBillingService.consumePurchase(3, mPackageName, purchase.purchaseToken);
						
						finalisedOrders.add(internalOrderId);
					}
					catch (RemoteException e)
					{
						Log.e(LOG_TAG,"Error calling consumePurchase, error: " + e.toString() + " responseCode: " + responseCode);
					}
				}
			}
		}		
		
		// responseCode starts at 0, so the result is also true when no order matches or the
		// product is non-consumable.
		return responseCode==0;
	}
	
	static public List<Purchase> getPurchases()
	{
		List<Purchase> itemPurchases = new LinkedList<Purchase>();
		
		if(canMakePurchases())
		{
			try
			{
				// A null continuation token fetches only the first page of owned items.
				Bundle ownedItems = mBillingService.getPurchases(3, mPackageName,  "inapp", null);
			    int response = ownedItems.getInt("RESPONSE_CODE");
			    if (response == 0)
			    {
			    	ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			    	ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");			    	
			    	
			    	// The data and signature lists are read as parallel lists, paired by index.
			    	if(purchaseDataList != null && signatureList != null)
			    	{   
				    	for (int i = 0; i < purchaseDataList.size(); ++i)
				    	{
				    		String data = purchaseDataList.get(i);
				    		String signature = signatureList.get(i);
				    		
				    		// Entries that fail to parse are dropped from the result.
				    		Purchase purchase = GooglePlayBillingService.createPurchase(data, signature);
				    		
				    		if(purchase != null)
				    		{
				    			itemPurchases.add(purchase);
				    		}
				    	}
			    	}
			    }
			}
			catch (RemoteException e)
		    {
		    	Log.e(LOG_TAG,"Error: " + e.toString());
		    }
		}		
		
		return itemPurchases;
	}
	
	/**
	 * Any parse failure or missing key is caught and results in null rather than an exception.
	 */
	static Purchase createPurchase(String data, String dataSignature)
	{
		Purchase purchase = null;
		
		try
		{
			JSONObject jsonObject = new JSONObject(data);
			purchase = new Purchase();
			purchase.sku = jsonObject.getString("productId");
			purchase.orderId = jsonObject.getString("orderId");
			purchase.purchaseToken = jsonObject.getString("purchaseToken");
			purchase.data = data;
			purchase.dataSignature = dataSignature;
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, String.format("Exception creating purchase object=%s %s", data, dataSignature));
			purchase = null;
		}
		
		return purchase;
	}
	
	/**
	 * Reports only non-consumables as RESTORED; owned consumables are left to
	 * processIncompletePurchases.
	 */
	public static void restorePurchases()
	{
		for(Purchase purchase : getPurchases())
		{
			if(!isConsumable(purchase.sku))
			{
				reportPurchaseState(GooglePlayBillingService.PURCHASE_OUTCOME_RESTORED, purchase);
			}
		}
	}
	
	static public native void reportPurchaseState(int responseCode, String name, String orderId, String data, String dataSignature);
	
	/**
	 * A null purchase is still reported, using empty strings for every field.
	 */
	static void reportPurchaseState(int responseCode, Purchase purchase)
	{
		if(purchase != null)
		{
			reportPurchaseState(responseCode, purchase.sku, purchase.orderId, purchase.data, purchase.dataSignature);
		}
		else
		{
			reportPurchaseState(responseCode, "","","","");
		}
	}
	
	
	/**
	 * Product IDs never registered by productInfoRequest count as non-consumable.
	 */
	static boolean isConsumable(String productId)
	{
		Boolean result = productIdToConsumable.get(productId);

		if(result != null)
		{
			return result;
		}

		return false;
	}
	
	/**
	 * Requires at least one account of type com.google on the device.
	 */
	private static boolean deviceHasGoogleAccount()
	{
	    AccountManager accMan = AccountManager.get(ActivityLocator.getAppContext());
	    Account[] accArray = accMan.getAccountsByType("com.google");
	    return accArray.length >= 1 ? true : false;
	}
}
