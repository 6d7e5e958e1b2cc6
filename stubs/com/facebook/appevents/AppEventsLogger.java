/*
 * Stand-in for the Facebook SDK's app events (Facebook's service can't be had here). It keeps the
 * app ids that activations were sent for, in order.
 */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> activations = new ArrayList<String>();

	public static synchronized void activateApp(Context context, String applicationId) {
		activations.add(applicationId);
	}
}
