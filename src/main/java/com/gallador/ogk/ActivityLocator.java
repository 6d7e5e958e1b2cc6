/*
 * Holds one process-wide Activity reference, set through setActivity, and hands it out as is, cast
 * to ActivityExt, or as its application Context.
 */
package com.gallador.ogk;

import android.app.Activity;
import android.content.Context;

/**
 * OGK extension
 */
public class ActivityLocator {

	static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	public static ActivityExt getActivityExt() {
		return (ActivityExt) activity;
	}

	public static Context getAppContext() {
		// Returns null until setActivity has stored a non-null activity.
		return (activity != null) ? (activity.getApplicationContext()) : null;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}
}
