package com.gallador.ogk;

import android.widget.RelativeLayout;

/**
 * What the game's activity offers beyond Activity; reached through ActivityLocator.getActivityExt.
 */
public interface ActivityExt {

	/**
	 * 1 = Google Play, 2 = Amazon, 0 = none.
	 */
	int getAndroidVariant();

	String getAppDisplayName();

	/**
	 * The application's meta-data value for the key, or null.
	 */
	String getMetadata(String meta);

	RelativeLayout getBannerAdLayout();
}
