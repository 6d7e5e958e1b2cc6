/*
 * Wraps the VunglePub SDK for one app id: it initializes the SDK, reports ad events to native
 * code, and plays ads on the UI thread. tryShowAd records the volume of the activity's
 * volume-control stream before playing. The SDK's end and view callbacks restore that volume, then
 * call the native handlers on the GL thread after a delay, through ThreadHelper. create also
 * registers a VungleService with ServicesManager, which passes pause and resume on to the SDK.
 */
package com.gallador.vungle;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleInterstitialAd {

	/**
	 * Static, so every instance shares it, and it stays true once any instance has initialized the
	 * SDK.
	 */
	public static boolean vungleInited = false; 
	private static final String LOG_TAG = "VungleInterstitialAd_java";
	private VunglePub vungle = null;
	private Activity mActivity;
	/**
	 * Stream volume captured by saveVolume and written back by restoreVolume; it stays 0 until
	 * tryShowAd first runs.
	 */
	private int volume;

	/**
	 * Passes SDK events to the outer instance; onAdPlayableChanged notifies native code only when
	 * an ad becomes playable, never when it stops being playable.
	 */
	private class AdListener implements  EventListener
	{
		@SuppressWarnings("unused")
		@Override
		public void onAdEnd(final boolean result)
		{
			Log.d(LOG_TAG, "onVungleAdEnd"); 
			vungleEnd();
		}

		@SuppressWarnings("unused")
		@Override
		public void onAdStart()
		{
			Log.d(LOG_TAG, "onVungleAdStart"); 
			vungleStart();	
		}

		@SuppressWarnings("unused")
		@Override
		public void onVideoView(final boolean isCompletedView,
		final int watchedMillis, final int videoDurationMillis)
		{
			Log.d(LOG_TAG, "onVungleView"); 
			vungleView(isCompletedView, watchedMillis, videoDurationMillis);	
		}

		@Override
		public void onAdPlayableChanged(boolean isPlayable) {
			Log.d(LOG_TAG, "onAdPlayableChanged(" +( isPlayable ? "true" : "false") + ")"); 
			if (isPlayable) {
				nativeAdAvailable();
			}
		}

		@Override
		public void onAdUnavailable(String reason) {
			Log.d(LOG_TAG, "onAdUnavailable: " + reason); 
		}  
	}
	
	/**
	 * Each call builds a new instance that initializes the SDK again and registers another
	 * VungleService, so repeated calls also repeat the lifecycle forwarding.
	 */
	public static Object create(String appId) {
		final VungleInterstitialAd instance = new VungleInterstitialAd(appId);
        final VungleService service = new VungleService();
        ServicesManager.getInstance().addService(service);
		return instance;
	}
	
	private void restoreVolume() {

		((AudioManager)ActivityLocator.getActivity().getSystemService(Context.AUDIO_SERVICE)).
			setStreamVolume(
				ActivityLocator.getActivity().getVolumeControlStream(),
				volume,
				0
			);
	}

	private void saveVolume() {

		AudioManager am = ((AudioManager)ActivityLocator.getActivity().getSystemService(Context.AUDIO_SERVICE));

		volume = am.getStreamVolume(
				ActivityLocator.getActivity().getVolumeControlStream()
				);
	}
	 
	public VungleInterstitialAd (String appId) {
		Log.d(LOG_TAG, "VungleInterstitialAdCtor");
		// vungle is always null in a freshly built object, so init always runs here.
		if (vungle == null ) {
			vungle = VunglePub.getInstance(); 
			mActivity = ActivityLocator.getActivity();
			init(appId);
		}
	}

	public void init(String appId){ 
		Log.d(LOG_TAG, "init");
		vungle.init(ActivityLocator.getActivity(), appId); 
		vungle.setEventListeners(new AdListener());
		vungleInited = true;
	}

	public boolean isAdAvailable(){
		Log.d(LOG_TAG, "isAdAvailable: " + vungle.isAdPlayable());
		return vungle.isAdPlayable();
	}

	public boolean tryShowAd(){
		return tryShowAd(false);
	}

	public boolean tryShowIncentivisedAd(){
		return tryShowAd(true);
	}

	public boolean tryShowAd(final boolean incentivised) {
		Log.d(LOG_TAG, "tryShowAd(" + (incentivised?"true":"false") + ")"); 
		// The volume is saved even when no ad is playable and false is returned.
		saveVolume();
		if (vungle.isAdPlayable()) {
			Runnable showAdRunnable = new Runnable() {
				public void run() { 

					AdConfig aConfig = new AdConfig();
					aConfig.setIncentivized(incentivised); 
					// Incentivised ads keep the back button delayed and play with sound; other ads
					// allow an immediate back press and are muted.
					aConfig.setBackButtonImmediatelyEnabled(!incentivised);
					aConfig.setImmersiveMode(true);
					aConfig.setSoundEnabled(incentivised);
					
					vungle.playAd(aConfig); 
				}
			};

			mActivity.runOnUiThread(showAdRunnable);
			// Returns true once playback is queued on the UI thread, before the ad has actually
			// started.
			return true;
		}
		return false;
	}

	public void vungleStart() {
		ThreadHelper.callOnGLThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "vungleStart Runnable exec"); 
				nativeOnVungleAdStart();
			}
		});
	}
	
	public void vungleEnd() {
		restoreVolume();
		// The volume is restored at once, while the native end callback waits 2000 ms on the GL
		// thread.
		ThreadHelper.postDelayedOnGLThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "vungleEnd Runnable exec");
				nativeOnVungleAdEnd();
			}
		}, 2000);
	}
 
	public void vungleView(final boolean _isComplete, final int _watched, final int _duration) {
		restoreVolume();
		ThreadHelper.postDelayedOnGLThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "vungleView Runnable exec"); 
				nativeOnVungleView(_isComplete, _watched, _duration);
			}
		}, 1500);
	}

	public void setInterfaceOrientationMask(int mask) {  
		// Both bit 1 and bit 2 must be set for autoRotate; for example, mask 3 gives autoRotate,
		// while mask 1 or 2 gives matchVideo.
		if ((mask & 1) == 0 || (mask & 2) == 0) {
			vungle.getGlobalAdConfig().setOrientation(Orientation.matchVideo); 
		}
		else {
			vungle.getGlobalAdConfig().setOrientation(Orientation.autoRotate);
		}
	}
	
	//Native calls:
	public native void nativeOnVungleView(boolean isComplete, int watchedMillis, int videoDurationMillis);
	public native void nativeOnVungleAdStart();
	public native void nativeOnVungleAdEnd();
	public native void nativeAdAvailable();
}
