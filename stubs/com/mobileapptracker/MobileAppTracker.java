/*
 * Stand-in for the MobileAppTracker SDK, a tracking service that can't be had here. Each tracker
 * keeps what it is sent, in order, as "install", "update" and "action name revenue currency" lines.
 */
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
	public final String advertiserId;
	public final String key;
	public final List<String> sent = new ArrayList<String>();

	public MobileAppTracker(Context context, String advertiserId, String key) {
		this.advertiserId = advertiserId;
		this.key = key;
	}

	public void trackInstall() {
		sent.add("install");
	}

	public void trackUpdate() {
		sent.add("update");
	}

	public void trackAction(String eventName, double revenue, String currency) {
		sent.add("action " + eventName + " " + revenue + " " + currency);
	}
}
