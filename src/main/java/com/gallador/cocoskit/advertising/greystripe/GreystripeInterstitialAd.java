/*
 * Wraps a Greystripe fullscreen ad and reports its dismissal or a failed fetch to native methods.
 * The constructor builds the ad on the UI thread and starts the first fetch. The SDK listener then
 * marks a loaded ad in adFetched, which tryShowAd reads to choose between displaying it and
 * fetching again. Every call on gsAd is posted through runOnUiThread.
 */
package com.gallador.cocoskit.advertising.greystripe;

import android.app.Activity;
import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.gallador.ogk.ActivityLocator;

public class GreystripeInterstitialAd
{
	private GSFullscreenAd gsAd;
	/**
	 * Set by the listener's onFetchedAd and cleared by tryShowAd; volatile because the SDK
	 * callback and the caller of tryShowAd may run on different threads.
	 */
	private volatile boolean adFetched;
	
	private static final String LOG_TAG = "GreystripeInterstitialAd_java";	

	public GreystripeInterstitialAd()
	{
		Log.d(LOG_TAG, "GreystripeInterstitialAdCtor");
			
		// Must be set before the runOnUiThread call below, and fetchAd and tryShowAd post through
		// it later.
		mActivity = ActivityLocator.getActivity();

		adFetched = false;
		
		// the fullscreen ad is created and fetched on the UI thread
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Log.d(LOG_TAG, "GreystripeInterstitialAdCtor: mActivity.runOnUiThread");
				
				gsAd = new GSFullscreenAd(ActivityLocator.getActivity(), "YOUR_GREYSTRIPE_APP_ID");
				gsAd.addListener(new AdListener(GreystripeInterstitialAd.this));
				gsAd.fetch();
			}
		});		
	}
	
	///////////   data  ///////////////////

	private Activity mActivity;

	/////////// methods  ///////////////////
	
	public void fetchAd()
	{
		Log.d(LOG_TAG, "fetchAd");
		
		mActivity.runOnUiThread(new Runnable() 
		{
		   public void run() 
		   {
		      // Skips the request while an ad is already loaded, so repeated tryShowAd calls don't
		      // start overlapping fetches.
		      if (!gsAd.isAdReady())
		    	  gsAd.fetch();
		   }
		});		
	}
	
	// Should return instantly; the ad is displayed later on the UI thread.
	public boolean tryShowAd()
	{
		Log.d(LOG_TAG, "tryShowAd");
		
		if (adFetched)
		{
			// Cleared before the post, so a second call can't display the same ad again.
			adFetched = false;
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					gsAd.display();
				}
			});		
			return true;
		}
		else
		{
			// No ad loaded yet: start a fetch so a later call can succeed, and tell the caller
			// nothing was shown.
			fetchAd();
			return false;
		}
	}
	
	public void adHasBeenDismissed()
	{
		Log.d(LOG_TAG, "adHasBeenDismissed, going to C++");
		// Refetches before notifying native code, so the next tryShowAd can find a fresh ad.
		fetchAd();
		gsAdDismissed();
	}

	public static native void gsAdDismissed(); 
	
	public void adHasFailedFetch()
	{
		Log.d(LOG_TAG, "adHasFailedFetch, going to C++");
		// Unlike dismissal, no refetch happens here; the next fetch starts only when tryShowAd
		// calls fetchAd.
		gsAdFailed();
	}
	
	public static native void gsAdFailed(); 
	
    /**
     * Forwards SDK events to the parent, but onFetchedAd writes the enclosing instance's adFetched
     * directly, which is the same object as myParent.
     */
    private class AdListener implements GSAdListener 
    {
    	GreystripeInterstitialAd myParent;
    	
		public AdListener(GreystripeInterstitialAd myParent) 
    	{
			this.myParent = myParent;
		}

		public void onAdClickthrough(GSAd ad) {
            Log.d(LOG_TAG, "onAdClickthrough");
    	}

    	public void onAdCollapse(GSAd ad) {
            Log.d(LOG_TAG, "onAdCollapse");
    	}

    	public void onAdDismissal(GSAd ad) {
            Log.d(LOG_TAG, "onAdDismissal");
            myParent.adHasBeenDismissed();
    	}

    	public void onAdExpansion(GSAd ad) {
            Log.d(LOG_TAG, "onAdExpansion");
    	}

    	public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {
            Log.d(LOG_TAG, "onFailedToFetchAd, error: " + error);
            myParent.adHasFailedFetch();
    	}

    	public void onFetchedAd(GSAd ad) {
            Log.d(LOG_TAG, "onFetchedAd*****************");
            adFetched = true;
    	}
    }
	
}
