/*
 * Tests ShareHelper's generic share and its per-channel share, reading the intents the shadow
 * activity started and the native callbacks. Native graphics mode makes Bitmap compress and decode
 * handle real image data, so the tests can check the shared copy's format and size. The image
 * helper writes a 12 by 8 red bitmap into the cache's shots folder.
 */
package com.gallador.cocoskit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import gametest.GameTest;
import gametest.Natives;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelperTest extends GameTest {

	File image(String name, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(activity.getCacheDir(), "shots/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return file;
	}

	@Test
	public void sharesTextAndImageCopyThroughChooser() throws Exception {
		launch();
		// With no image path the share is a text/plain ACTION_SEND, carried inside a chooser as
		// EXTRA_INTENT, and onShareLaunched follows.
		ShareHelper.share("My score", null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, Natives.named("onShareLaunched").size());

		ShareHelper.share("Look", image("shot.png", Bitmap.CompressFormat.PNG).getPath());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The image is copied into the public Pictures directory under the same name, and the
		// stream URI points at that copy, not the cache file.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy.getPath(), bounds);
		assertEquals("image/png", bounds.outMimeType);
		assertEquals(12, bounds.outWidth);

		// A path to a missing file reports onShareFailed and starts nothing.
		ShareHelper.share("Look", new File(activity.getCacheDir(), "shots/gone.png").getPath());
		assertEquals(1, Natives.named("onShareFailed").size());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The type follows the file extension, not the content: PNG data named photo.jpg is sent
		// as image/jpg and its copy decodes as JPEG, so the copy is re-encoded.
		ShareHelper.share("Look", image("photo.jpg", Bitmap.CompressFormat.PNG).getPath());
		assertEquals("image/jpg", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		BitmapFactory.decodeFile(new File(copy.getParentFile(), "photo.jpg").getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
	}

	@Test
	public void sharesOnChannelOnlyWhenItsAppIsInstalled() {
		launch();
		// With no app for the channel, TWITTER reports onShareFailed with the channel name and
		// shows a toast, starting nothing.
		ShareHelper.shareOnChannel("My score", null, "TWITTER");
		idle();
		assertEquals("Share channel: TWITTER not available", Natives.last("onShareFailed").arg(0));
		assertEquals("Twitter application not found on device.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.Composer";
		twitter.activityInfo.applicationInfo = new ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		// Once an app answers ACTION_SEND with text/plain, the channel resolves and the intent
		// goes straight to that app's component, with no chooser.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		ShareHelper.shareOnChannel("My score", null, "TWITTER");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.android.Composer", send.getComponent().getClassName());
		assertEquals(1, Natives.named("onShareLaunched").size());

		// FACEBOOK, with no app installed, fails the same way. A channel name the helper doesn't
		// know records no native call and starts nothing.
		ShareHelper.shareOnChannel("My score", null, "FACEBOOK");
		assertEquals("Share channel: FACEBOOK not available", Natives.last("onShareFailed").arg(0));
		int calls = Natives.calls.size();
		ShareHelper.shareOnChannel("My score", null, "MYSPACE");
		assertEquals(calls, Natives.calls.size());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}
}
