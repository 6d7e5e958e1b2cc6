/*
 * Stand-in for the Vungle SDK (an ad service that can't be had here). An ad is fetched when the
 * SDK starts and after each ad, when the device is online; playing it shows a plain full-screen
 * placeholder, muted unless the settings enable sound, and closing that reports the view and the end.
 */
package com.vungle.publisher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

public class VunglePub {
	/**
	 * Every placeholder counts as a 15-second video, whereas the real SDK reports each video's own
	 * length. For example, closing after 9 s of uptime reports 9000 of 15000 ms and no completed
	 * view.
	 */
	static final int VIDEO_DURATION_MILLIS = 15000;
	private static VunglePub instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdConfig globalAdConfig = new AdConfig();
	private Context context;
	private String appId;
	private EventListener[] listeners = new EventListener[0];
	private boolean playable;
	private boolean paused;
	/** The settings of the ad that played last, merged with the global ones. */
	public AdConfig lastPlayedConfig;

	public static synchronized VunglePub getInstance() {
		if (instance == null) {
			instance = new VunglePub();
		}
		return instance;
	}

	public void init(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		fetch();
	}

	public void setEventListeners(EventListener... listeners) {
		this.listeners = listeners;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void onResume() {
		paused = false;
	}

	public void onPause() {
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public void playAd(AdConfig config) {
		if (!playable) {
			for (EventListener listener : listeners) {
				listener.onAdUnavailable("No ad is cached for " + appId);
			}
			return;
		}
		setPlayable(false);
		final AdConfig played = (config == null ? new AdConfig() : config).over(globalAdConfig);
		lastPlayedConfig = played;
		if (!played.isSoundEnabled()) {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		for (EventListener listener : listeners) {
			listener.onAdStart();
		}
		final long started = SystemClock.uptimeMillis();
		Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0, 110, 70));
		view.setGravity(Gravity.CENTER);
		ad.setContentView(view);
		ad.setCancelable(played.isBackButtonImmediatelyEnabled());
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				int watched = (int) Math.min(VIDEO_DURATION_MILLIS, SystemClock.uptimeMillis() - started);
				for (EventListener listener : listeners) {
					listener.onVideoView(watched >= VIDEO_DURATION_MILLIS, watched, VIDEO_DURATION_MILLIS);
					// Always reports that the call to action was not clicked, since the
					// placeholder has no such button. The Vungle SDK passes whether the viewer
					// clicked it.
					listener.onAdEnd(false);
				}
				fetch();
			}
		});
		ad.show();
	}

	private void fetch() {
		handler.post(new Runnable() {
			public void run() {
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					setPlayable(true);
				} else {
					for (EventListener listener : listeners) {
						listener.onAdUnavailable("No network");
					}
				}
			}
		});
	}

	private void setPlayable(boolean value) {
		if (playable != value) {
			playable = value;
			for (EventListener listener : listeners) {
				listener.onAdPlayableChanged(value);
			}
		}
	}
}
