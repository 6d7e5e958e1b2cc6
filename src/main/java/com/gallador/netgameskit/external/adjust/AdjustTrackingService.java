/*
 * Connects the Adjust attribution SDK to native game code. The constructor configures and starts
 * the SDK with the manifest token and environment and registers this object for attribution
 * changes. Each new attribution is persisted to a private preferences file and forwarded to native
 * code on the GL thread. setTokenAndEnvironment checks that the native arguments agree with the
 * manifest meta-data and then replays any cached attribution, so native code gets a result even
 * when no new attribution arrives. Activity pauses and resumes are passed through to the SDK.
 */
package com.gallador.netgameskit.external.adjust;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

public class AdjustTrackingService extends Service implements OnAttributionChangedListener {
    private final static String LOG_TAG = "AdjustTrackingService";

    /**
     * Environment codes passed in from native code; setTokenAndEnvironment maps 0 to "sandbox" and
     * 1 to "production".
     */
    static final int ADJUST_ENVIRONMENT_SANDBOX = 0;
    static final int ADJUST_ENVIRONMENT_PRODUCTION = 1;

    final String PREFS_FILE = "AdjustInfo";
    
    boolean firstResume = true;

    AdjustTrackingService(Application application, String token, String environment) {
        AdjustConfig config = new AdjustConfig(application, token, environment);
        config.setOnAttributionChangedListener(this);      
        config.setLogLevel(LogLevel.VERBOSE);
        
        // Starts the SDK at construction time, which happens in AdjustApplication.onCreate before
        // any activity exists.
        Adjust.onCreate(config);
    }

    private native void reportTrackingResult(boolean support, String[] trackingData);

    public static void setTokenAndEnvironment(String token, int environment) {
        // These C++ arguments must match what's in the manifest.        
        String nativeToken = ActivityLocator.getActivityExt().getMetadata("AdjustAppToken");
        // Throws when the manifest has no token or a different one, so native setup stops with an
        // exception instead of continuing.
        if (nativeToken == null || !nativeToken.equals(token)) {
            Log.e(LOG_TAG, "AdjustAppToken metadata does not match expected value for C++ token");
            throw new IllegalStateException();
        }
        
        String nativeEnvironment = null;
        if (environment == ADJUST_ENVIRONMENT_SANDBOX) {
            nativeEnvironment = "sandbox";
        } else if (environment == ADJUST_ENVIRONMENT_PRODUCTION) {
            nativeEnvironment = "production";
        }
        String metadataEnvironment = ActivityLocator.getActivityExt().getMetadata("AdjustEnvironment");
        // Any environment code other than 0 or 1 leaves nativeEnvironment null and also throws;
        // for example 1 with meta-data "production" passes, while 1 with "sandbox" throws.
        if (metadataEnvironment == null || nativeEnvironment == null || !nativeEnvironment.equals(metadataEnvironment)) {
            Log.e(LOG_TAG, "AdjustEnvironment metadata does not match expected value for C++ environment");
            throw new IllegalStateException();
        }
        
        // Report the cached attribution data (if any).
        final AdjustTrackingService manager = ServicesManager.getInstance().getService(AdjustTrackingService.class);
        final AdjustAttribution attribution = new AdjustAttribution();
        manager.loadAttributionData(attribution);
        // A null trackerToken means nothing was saved yet, because loadAttributionData defaults
        // every field to null.
        if (attribution.trackerToken != null) {
                // Replays the attribution saved by an earlier onAttributionChanged, such as one
                // from a previous run.
                manager.reportAttributionData(attribution);
        }
    }
    
    public static void trackEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    public static void trackRevenueEvent(String eventToken, String localisedPrice, double revenue, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Fills the caller's object in place from the file written by saveAttributionData; keys
     * missing from the file become null. Needs a current activity, since the file is opened
     * through it.
     */
    void loadAttributionData(AdjustAttribution attribution) {
        SharedPreferences prefs = ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        
        attribution.trackerToken = prefs.getString("trackerToken", null);
        attribution.trackerName = prefs.getString("trackerName", null);
        attribution.network = prefs.getString("network", null);
        attribution.campaign = prefs.getString("campaign", null);
        attribution.adgroup = prefs.getString("adgroup", null);
        attribution.creative = prefs.getString("creative", null);
    }

    
    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {          
        Log.d(LOG_TAG, "Adjust attribution received");
        
        // With no current activity the attribution is dropped entirely, because saving opens the
        // preferences through the activity.
        if (ActivityLocator.getActivity() != null) {
            saveAttributionData(attribution);
            reportAttributionData(attribution);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();        
    }

    void reportAttributionData(AdjustAttribution attribution) {
        // This order (token, name, network, campaign, ad group, creative) is the order native code
        // receives; the first argument is always true.
        final String[] trackingData = new String[]{attribution.trackerToken, attribution.trackerName, attribution.network,
                                                   attribution.campaign, attribution.adgroup, attribution.creative};
        ThreadHelper.callOnGLThread(new Runnable(){ @Override public void run(){ reportTrackingResult(true, trackingData);}});
    }
    
    void saveAttributionData(AdjustAttribution attribution) {
        SharedPreferences prefs = ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("trackerToken", attribution.trackerToken);
        prefsEditor.putString("trackerName", attribution.trackerName);
        prefsEditor.putString("network", attribution.network);
        prefsEditor.putString("campaign", attribution.campaign);
        prefsEditor.putString("adgroup", attribution.adgroup);
        prefsEditor.putString("creative", attribution.creative);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // values, so a following loadAttributionData sees them.
        prefsEditor.apply();
    }

}
