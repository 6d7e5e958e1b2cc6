package com.gallador.aliencreeJJ;

import android.util.Log;

import com.gallador.aliencreeJJ.common.AlienCreepsActivityCommon;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.contacts.ContactsService;
import com.gallador.cocoskit.services.gcm.GCMService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.netgameskit.external.fiksu.FiksuTrackingService;
import com.gallador.ogk.ServicesManager;

/**
 * Game activity for the full variant.
 */
public class AlienCreepsActivity extends AlienCreepsActivityCommon {

	private static final String LOG_TAG = "AlienCreepsActivity";

	@Override
	public int getAndroidVariant() {
		return 1;
	}

	@Override
	protected void startServices() {
		// Calling the shared version first registers Facebook and S3 before this variant adds Play
		// Games, billing, GCM, contacts and Fiksu; leaving it out drops the shared services.
		super.startServices();
		
		ServicesManager manager = ServicesManager.getInstance();
		manager.addService(new GooglePlayGamesService());
		manager.addService(new GooglePlayBillingService());
		manager.addService(new GCMService("YOUR_GCM_SENDER_ID"));
		manager.addService(new ContactsService());
		manager.addService(new FiksuTrackingService());
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Log.d(LOG_TAG, "onStart");
	}
}
