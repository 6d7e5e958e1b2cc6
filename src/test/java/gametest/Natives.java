/*
 * Records every call the game's Java code makes toward its native side, in order and with the
 * calling thread's name, so tests can assert on them instead of running native code. Each nested
 * class is a Robolectric shadow whose @Implementation methods replace the named methods of the
 * game class it @Implements, and GameTest lists all of them in its @Config. The shadows share one
 * list, written by whichever thread calls, so reads and writes of the list go through a lock on
 * it. Some shadows also return fixed values to the game.
 */
package gametest;

import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.advertising.greystripe.GreystripeInterstitialAd;
import com.gallador.cocoskit.localnotification.LocalNotification;
import com.gallador.cocoskit.nativeui.WebViewAndroid;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.connectivity.ConnectivityService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.cocoskit.util.ShareHelper;
import com.gallador.cocoskit.utils.advertisingid.AdvertisingID;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookDialog;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.gallador.vungle.VungleInterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowView;

/** The game's native side, as the tests play it: each native callback is recorded with its thread. */
public final class Natives {
	/**
	 * One recorded native call: its name, its arguments boxed in order, and the thread that made
	 * it.
	 */
	public static final class Call {
		public final String name;
		public final List<Object> args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			// A fixed-size list over the varargs array: array arguments such as String[] stay
			// arrays, so a list-equality check on them compares references, not contents.
			this.args = Arrays.asList(args);
			// Taken at construction, which is inside the shadowed method, so it names the thread
			// the game called from, such as "GLThread".
			this.thread = Thread.currentThread().getName();
		}

		public Object arg(int i) {
			// Throws IndexOutOfBoundsException when the call had fewer arguments.
			return args.get(i);
		}

		@Override
		public String toString() {
			return name + args + "@" + thread;
		}
	}

	/**
	 * Shared by the main and GL threads; GameTest clears it before each test.
	 */
	public static final List<Call> calls = new ArrayList<Call>();
	/**
	 * The answer nativeHandleURL gives the game; GameTest resets it to false before each test.
	 */
	public static boolean handleURL;

	/**
	 * Arguments are boxed as their declared type: an int gives Integer and a long gives Long, so a
	 * long argument equals 5L but not 5.
	 */
	static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(new Call(name, args));
		}
	}

	public static List<Call> named(String name) {
		// Copies matches under the lock so callers can iterate the result while other threads keep
		// recording.
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	public static Call last(String name) {
		List<Call> found = named(name);
		// Gives the newest matching call, or null when there is none.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	@Implements(OutplayActivity.class)
	public static class Outplay extends ShadowActivity {
		@Implementation
		protected void nativeTrimMemory() {
			record("nativeTrimMemory");
		}
	}

	@Implements(Cocos2dxGLSurfaceView.class)
	public static class GLView extends ShadowView {
		/**
		 * Replaces the view's own key handling: every key is recorded with its code and reported
		 * as consumed.
		 */
		@Implementation
		protected boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
			record("glKeyDown", keyCode);
			return true;
		}
	}

	@Implements(LocalNotification.class)
	public static class Notifications {
		@Implementation
		protected static void didReceiveLocalNotification(String metadata) {
			record("didReceiveLocalNotification", metadata);
		}
	}

	@Implements(WebViewAndroid.class)
	public static class Web {
		@Implementation
		protected static boolean nativeHandleURL(String url) {
			record("nativeHandleURL", url);
			// Returns the test-set flag, false by default, so the game sees the URL as not handled
			// unless a test sets it.
			return handleURL;
		}

		@Implementation
		protected static void webViewHasLoadedCallback() {
			record("webViewHasLoadedCallback");
		}
	}

	@Implements(S3InterfaceService.class)
	public static class S3 {
		@Implementation
		protected void reportPutObjectResult(int requestId, int errorCode, long modified, String etag, long sizeBytes) {
			record("reportPutObjectResult", requestId, errorCode, modified, etag, sizeBytes);
		}

		@Implementation
		protected void reportGetObjectToFileProgress(int requestId, long bytes) {
			record("reportGetObjectToFileProgress", requestId, bytes);
		}

		@Implementation
		protected void reportGetObjectToFileResult(int requestId, int errorCode, long modified, String etag, long sizeBytes) {
			record("reportGetObjectToFileResult", requestId, errorCode, modified, etag, sizeBytes);
		}

		@Implementation
		protected void reportGetObjectResult(int requestId, int errorCode, byte[] data, String mimeType, long modified, String etag) {
			record("reportGetObjectResult", requestId, errorCode, data, mimeType, modified, etag);
		}

		@Implementation
		protected void reportGetObjectMetadataResult(int requestId, int errorCode, long modified, String etag, long sizeBytes) {
			record("reportGetObjectMetadataResult", requestId, errorCode, modified, etag, sizeBytes);
		}
	}

	@Implements(GooglePlayBillingService.class)
	public static class Billing {
		@Implementation
		protected static void populateProduct(String name, String price, String title, float priceRaw, String currencyCode) {
			record("populateProduct", name, price, title, priceRaw, currencyCode);
		}

		@Implementation
		protected static void productInfoRequestComplete() {
			record("productInfoRequestComplete");
		}

		@Implementation
		protected static void reportPurchaseState(int responseCode, String name, String orderId, String data, String dataSignature) {
			record("reportPurchaseState", responseCode, name, orderId, data, dataSignature);
		}
	}

	@Implements(ConnectivityService.class)
	public static class Connectivity extends ShadowBroadcastReceiver {
		/**
		 * Records the status the game reports and always returns 0 to it.
		 */
		@Implementation
		protected int onNetworkStatusChanged(int status) {
			record("onNetworkStatusChanged", status);
			return 0;
		}
	}

	@Implements(GooglePlayGamesService.class)
	public static class PlayGames {
		@Implementation
		protected void onConnected() {
			record("onConnected");
		}

		@Implementation
		protected static void onLeaderboardResult(String bufferId, String localPlayerId, String[] names, String[] ids, long[] rawScores, String[] displayScores, long[] ranks) {
			record("onLeaderboardResult", bufferId, localPlayerId, names, ids, rawScores, displayScores, ranks);
		}

		@Implementation
		protected void onSignInError(int code, String description) {
			record("onSignInError", code, description);
		}
	}

	@Implements(ShareHelper.class)
	public static class Share {
		@Implementation
		protected static void onShareLaunched() {
			record("onShareLaunched");
		}

		@Implementation
		protected static void onShareFailed(String failureReason) {
			record("onShareFailed", failureReason);
		}
	}

	@Implements(AdvertisingID.class)
	public static class AdId {
		@Implementation
		protected static void nativeOnInfoLoaded() {
			record("nativeOnInfoLoaded");
		}
	}

	@Implements(AdjustTrackingService.class)
	public static class Adjust {
		@Implementation
		protected void reportTrackingResult(boolean support, String[] trackingData) {
			record("reportTrackingResult", support, trackingData);
		}
	}

	@Implements(FacebookDialog.class)
	public static class FbDialog {
		@Implementation
		protected static void onDialogCompletes(int id, boolean cancelled) {
			record("onDialogCompletes", id, cancelled);
		}
	}

	@Implements(FacebookService.class)
	public static class Facebook {
		@Implementation
		protected static void nativeOnStateChanged(int state) {
			record("nativeOnStateChanged", state);
		}
	}

	@Implements(VungleInterstitialAd.class)
	public static class Vungle {
		@Implementation
		protected void nativeOnVungleView(boolean isComplete, int watchedMillis, int videoDurationMillis) {
			record("nativeOnVungleView", isComplete, watchedMillis, videoDurationMillis);
		}

		@Implementation
		protected void nativeOnVungleAdStart() {
			record("nativeOnVungleAdStart");
		}

		@Implementation
		protected void nativeOnVungleAdEnd() {
			record("nativeOnVungleAdEnd");
		}

		@Implementation
		protected void nativeAdAvailable() {
			record("nativeAdAvailable");
		}
	}

	@Implements(GreystripeInterstitialAd.class)
	public static class Greystripe {
		@Implementation
		protected static void gsAdDismissed() {
			record("gsAdDismissed");
		}

		@Implementation
		protected static void gsAdFailed() {
			record("gsAdFailed");
		}
	}
}
