/*
 * Static wrapper over one MobileAppTracker: init must run first to build it from the current
 * activity, advertiser ID and API key, and each track method forwards to it.
 */
package com.gallador.cocoskit.advertising.mobileapptracker;

import com.mobileapptracker.MobileAppTracker;
import com.gallador.ogk.ActivityLocator;

public class MobileAppTrackerHelper 
{	
	public static void init(String apiKey, String advertiserID)
	{
		mobileAppTracker = new MobileAppTracker(ActivityLocator.getActivity(), advertiserID, apiKey);
	}

	public static void trackInstall()
	{
		mobileAppTracker.trackInstall();
	}

	public static void trackUpdate()
	{
		mobileAppTracker.trackUpdate();
	}
	
	public static void trackPurchase(float purchaseSum, String currencyCode)
	{
		// A purchase is sent as an action named "purchase" with its amount and currency code.
		mobileAppTracker.trackAction("purchase", purchaseSum, currencyCode);
	}

	
	/**
	 * Stays null until init runs.
	 */
	static MobileAppTracker mobileAppTracker = null;
}
