/*
 * Runs the Cocos2d-x game as its Android activity and connects it to the platform layer. onCreate
 * registers the thread helper and this activity with ActivityLocator, builds PlatformAndroid and
 * passes the activity to native code. It then locks the orientation, shows the splash view and
 * hides the system bars. Each later lifecycle callback is forwarded to the ServicesManager
 * singleton. Static helpers such as the splash methods find the activity through ActivityLocator
 * and post their view work to the UI thread. A main-looper Handler re-applies immersive mode after
 * focus returns or a volume key is pressed.
 */
package com.gallador.cocoskit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallador.cocoskit.localnotification.LocalNotification;
import com.gallador.ogk.ActivityExt;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;

public class OutplayActivity extends Cocos2dxActivity implements ActivityExt {
	private PlatformAndroid platformInstance;
	/**
	 * Static, so it outlives activity recreation within one process; startServices therefore runs
	 * at most once per process even if onCreate runs again.
	 */
	private static boolean hasStartedServices = false;
	/**
	 * Static full-window overlay created in setUpLayouts; its bottom gravity places children along
	 * the lower edge. It is replaced each time onCreate runs.
	 */
	private static RelativeLayout mBannerAdLayout;

	ViewGroup contentView; // android.R.id.content
	View splashView;

	/**
	 * Compared against getOrientation in onCreate. The base getOrientation returns 0, which
	 * matches neither value, so fixOrientation gets false and requests portrait.
	 */
	protected static final int ORIENTATION_PORTRAIT = 2;
	protected static final int ORIENTATION_LANDSCAPE = 1;
	private View mDecorView;
	/**
	 * Any message hides the system UI whatever its what value; callers use what 0 so
	 * removeMessages(0) can cancel a pending hide.
	 */
	Handler mHideUIHandler = new Handler() { // Without a specific thread id,
												// it uses the UI thread
		@Override
		public void handleMessage(Message msg) {
			hideSystemUI();
		}
	};

	protected native void nativeTrimMemory();

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only these four levels trigger the native trim; other levels go only to the superclass.
		// The native call is posted through ThreadHelper to the GL thread instead of running on
		// the calling thread.
		switch (level) {
		case Cocos2dxActivity.TRIM_MEMORY_RUNNING_LOW:
		case Cocos2dxActivity.TRIM_MEMORY_RUNNING_CRITICAL:
		case Cocos2dxActivity.TRIM_MEMORY_MODERATE:
		case Cocos2dxActivity.TRIM_MEMORY_COMPLETE:
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					nativeTrimMemory();
				}
			};
			ThreadHelper.callOnGLThread(runnable);
		}
	}

	/**
	 * Subclasses return ORIENTATION_LANDSCAPE for landscape; any other value gives portrait.
	 */
	protected int getOrientation() {
		return 0;
	}

	private native void setJNIAndActivity(Object activity);

	/**
	 * Logs, at error level, the Base64 SHA digest of each signing certificate of this package. Any
	 * failure, including a null activity, is caught and logged as the exception's string.
	 */
	protected static void dumpKeyHash() {
		try {
			Activity activity = ActivityLocator.getActivity();
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (final Signature signature : info.signatures) {
				final MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("hash key:",
						new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (final Exception e) {
			Log.e("exception", e.toString());
		}
	}

	protected int getResourceForSplashScreen() {
		return 0;
	}

	/**
	 * The null check makes repeated calls do nothing while a splash is shown. The content view
	 * looked up here is kept so dismissSplashScreen can remove the same view from it.
	 */
	static public void showSplashScreen() {
		final OutplayActivity activity = (OutplayActivity) ActivityLocator
				.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.splashView == null) {
					activity.contentView = (ViewGroup) activity
							.findViewById(android.R.id.content);
					LayoutInflater inflater = activity.getLayoutInflater();
					activity.splashView = inflater.inflate(
							activity.getResourceForSplashScreen(), null);
					activity.contentView
							.addView(activity.splashView);
				}
			}
		});
	}

	/**
	 * Clears the field after removal so a later show inflates a fresh splash; with no splash shown
	 * it does nothing.
	 */
	static public void dismissSplashScreen() {
		final OutplayActivity activity = (OutplayActivity) ActivityLocator
				.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.splashView != null) {
					activity.contentView.removeView(activity.splashView);
					activity.splashView = null;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ThreadHelper and ActivityLocator must be set before PlatformAndroid is built, because
		// its constructor reads the activity back through ActivityLocator.
		ThreadHelper.setImpl(new CKThreadHelper());
		ActivityLocator.setActivity(this);
		platformInstance = new PlatformAndroid(this);

		if (!hasStartedServices) {
			startServices();
			hasStartedServices = true;
		}

		// Unlike startServices above, this runs on every creation.
		ServicesManager.getInstance().onCreate(savedInstanceState);

		// Handles a notification tap that started the activity; onNewIntent handles taps that
		// arrive while it is already running.
		checkIfLaunchedFromLocalNotification(getIntent());

		// bluetooth controller
		BluetoothAdapter.getDefaultAdapter();
		setUpLayouts();

		setJNIAndActivity(this);

		fixOrientation(getOrientation() == OutplayActivity.ORIENTATION_LANDSCAPE);

		showSplashScreen();

		// Must be set before hideSystemUI, which dereferences mDecorView on KitKat and newer.
		mDecorView = getWindow().getDecorView();

		hideSystemUI();
		// Volume keys then adjust media volume; onResume sets this again.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ServicesManager.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServicesManager.getInstance().onResume();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		// Services are notified before the superclass tears down. In the start and resume
		// callbacks the order is reversed and the superclass runs first.
		ServicesManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		ServicesManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ServicesManager.getInstance()
				.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		checkIfLaunchedFromLocalNotification(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ServicesManager.getInstance().onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ServicesManager.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * With 0, PlatformAndroid.getReviewPageURI matches neither case and returns an empty string;
	 * subclasses return 1 for Google Play or 2 for Amazon.
	 */
	@Override
	public int getAndroidVariant() {
		return 0;
	}

	/**
	 * Hook for subclasses; onCreate calls it at most once per process, before
	 * ServicesManager.onCreate.
	 */
	protected void startServices() {
	}

	/**
	 * Any lookup failure yields an empty string instead of an exception.
	 */
	@Override
	public String getAppDisplayName() {
		PackageManager lPackageManager;
		ApplicationInfo lApplicationInfo;
		String appLabel;
		try {
			lPackageManager = this.getPackageManager();
			lApplicationInfo = lPackageManager.getApplicationInfo(
					this.getPackageName(), 0);
			appLabel = lPackageManager.getApplicationLabel(lApplicationInfo)
					.toString();
		} catch (Exception e) {
			appLabel = "";
		}
		return appLabel;
	}

	/**
	 * Returns null when the key is absent, when the package lookup fails, or when the manifest has
	 * no meta-data (a null metaData makes getString throw, and the catch absorbs it).
	 */
	@Override
	public String getMetadata(String meta) {
		String value = null;
		PackageManager packageManager;
		ApplicationInfo applicationInfo;
		try {
			packageManager = getPackageManager();

			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			Bundle lBundle = applicationInfo.metaData;
			value = lBundle.getString(meta);
		} catch (Exception e) {
			value = null;
		}

		return value;
	}

	private void checkIfLaunchedFromLocalNotification(Intent launchIntent) {
		// Intents without the NotificationMetadata extra are ignored.
		if (launchIntent.hasExtra("NotificationMetadata")) {
			// This is launched from local notification, then we should pass
			// NotificationMetadata to LocalNotification to remove it later.
			LocalNotification.onAppLaunchedWithNotificationIntent(launchIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,
			android.view.KeyEvent event) {
		/*
		 * This is a workaround to solve the bug that most android experience
		 * make it the navigation bar impossible to be hidden after pressing the
		 * volume buttons
		 */
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Schedules a re-hide 500 ms after each volume press; the key event still goes to the
			// superclass.
			delayedHideUI(500);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pending what-0 messages are removed first, so repeated calls within the delay collapse into
	 * one hide, delayMillis after the last call.
	 */
	void delayedHideUI(long delayMillis) {
		mHideUIHandler.removeMessages(0);
		mHideUIHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	@SuppressLint("NewApi")
	void hideSystemUI() {
		// Below KitKat nothing happens and the bars stay as they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mDecorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus schedules a hide after 500 ms. Losing focus cancels any pending hide, so
		// the bars are not hidden while another window has focus.
		if (hasFocus) {
			delayedHideUI(500);
		} else {
			mHideUIHandler.removeMessages(0);
		}
	}

	void fixOrientation(boolean isLandscapeOrientation) {
		// TODO : Clean up those orientation constants

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (isLandscapeOrientation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
			}
		} else {
			if (isLandscapeOrientation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
	}

	/**
	 * The layout fills the window and is added over the existing content; getBannerAdLayout
	 * exposes it through ActivityExt.
	 */
	private void setUpLayouts() {
		mBannerAdLayout = new RelativeLayout(this);
		mBannerAdLayout.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(mBannerAdLayout, rl);
	}

	@Override
	public RelativeLayout getBannerAdLayout() {
		return mBannerAdLayout;
	}

}
