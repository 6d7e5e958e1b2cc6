/*
 * Stand-in for the Greystripe SDK's interstitial (an ad service that can't be had here). A fetch
 * succeeds when the device is online; displaying shows a plain full-screen placeholder, and closing
 * it reports the dismissal.
 */
package com.greystripe.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();
	private final Context context;
	private boolean ready;

	/**
	 * The appId is ignored here, so whether an ad is ready depends only on the network. The
	 * Greystripe SDK fetches ads for the app id it is given.
	 */
	public GSFullscreenAd(Context context, String appId) {
		this.context = context;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void fetch() {
		handler.post(new Runnable() {
			public void run() {
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				ready = network != null && network.isConnected();
				for (GSAdListener listener : listeners) {
					if (ready) {
						listener.onFetchedAd(GSFullscreenAd.this);
					} else {
						listener.onFailedToFetchAd(GSFullscreenAd.this, GSAdErrorCode.NO_NETWORK);
					}
				}
			}
		});
	}

	@Override
	public boolean isAdReady() {
		return ready;
	}

	public void display() {
		if (!ready) {
			return;
		}
		ready = false;
		Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(120, 40, 140));
		view.setGravity(Gravity.CENTER);
		ad.setContentView(view);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				for (GSAdListener listener : listeners) {
					listener.onAdDismissal(GSFullscreenAd.this);
				}
			}
		});
		ad.show();
	}
}
