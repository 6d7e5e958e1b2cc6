/*
 * Keeps the shared VunglePub instance in step with the activity lifecycle: init and onResume both
 * call the SDK's onResume, onPause calls its onPause, and all other callbacks keep the behaviour
 * inherited from Service.
 */
package com.gallador.vungle;

import android.util.Log;

import com.gallador.ogk.Service;
import com.vungle.publisher.VunglePub;

public class VungleService extends Service {
	
    private final static String LOG_TAG = "VungleService"; 	

    public VungleService() {

    }

    @Override
    public void onResume() {
        final VunglePub vungle = VunglePub.getInstance();
        vungle.onResume();
        
        Log.d(LOG_TAG, "Resuming vungle service");
    }
    
    @Override
    public void init() {
        final VunglePub vungle = VunglePub.getInstance();
        // ServicesManager.addService calls init when the service is registered, so the SDK is
        // resumed as soon as VungleInterstitialAd.create runs.
        vungle.onResume();
        
        Log.d(LOG_TAG, "Init vungle service");
    }

    @Override
    public void onPause() {
        final VunglePub vungle = VunglePub.getInstance();
        vungle.onPause();
        
        Log.d(LOG_TAG, "Pausing Vungle service");
    }
 
}
