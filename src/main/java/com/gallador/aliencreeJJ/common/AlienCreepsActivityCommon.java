/*
 * Registers Facebook and S3 services with the shared ServicesManager instance, and answers the
 * base activity's hooks with the splash layout and portrait orientation.
 */
package com.gallador.aliencreeJJ.common;

import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.gallador.ogk.ServicesManager;

/**
 * Game activity code shared by all variants.
 */
public class AlienCreepsActivityCommon extends OutplayActivity {

	@Override
	protected void startServices() {
		ServicesManager manager = ServicesManager.getInstance();
		manager.addService(new FacebookService());
		manager.addService(new S3InterfaceService());
	}

	@Override
	protected int getResourceForSplashScreen() {
		// Unqualified R resolves to the R class in this same common package.
		return R.layout.splash_layout;
	}

	@Override
	protected int getOrientation() {
		return ORIENTATION_PORTRAIT;
	}
}
