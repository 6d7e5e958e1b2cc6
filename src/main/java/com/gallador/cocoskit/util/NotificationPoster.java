/*
 * Posts and cancels local notifications that reopen the app when tapped. postNotification reads
 * the icon name from manifest meta-data, looks up its drawable id and builds the notification.
 * Tapping it opens the app's launch activity with an optional metadata extra, and a sound can be
 * played from an asset. The same nid is the notification's id, the request code of its
 * PendingIntent, and the key that clearNotification cancels. The clear methods get the
 * NotificationManager through the locator's app context, while postNotification uses the context
 * it is given.
 */
package com.gallador.cocoskit.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gallador.ogk.ActivityLocator;

import java.io.FileDescriptor;
import java.io.IOException;

public class NotificationPoster {
	
	/**
	 * Drawable name returned by getNotificationIconName when the manifest gives no name or the
	 * lookup throws.
	 */
	private static String iconName = "icon";
	
	public static void clearAllNotifications() {
		NotificationManager nm = getNotificationManager();
		nm.cancelAll();
	}
	
	/**
	 * Removes only the notification posted under this same nid.
	 */
	public static void clearNotification(int nid) {
		NotificationManager nm = getNotificationManager();
		nm.cancel(nid);
	}
	
	/**
	 * The metadata goes under the extra key "NotificationMetadata" only when it is non-null and
	 * non-empty, so the launched activity can read it back from its intent.
	 */
	static PendingIntent createIntentForLaunchingApp(Context context, int nid, String metadata) {
		String packageName = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (metadata != null && !metadata.isEmpty()) {
			launchIntent.putExtra("NotificationMetadata", metadata);
		}
		// nid is the request code, so each notification id has its own PendingIntent. While an
		// intent for that nid still exists, it is kept and its extras are replaced by these.
		PendingIntent intent = PendingIntent.getActivity(context, nid,
		   launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return intent;
	}
	
	static Context getAppContext() {
		return ActivityLocator.getAppContext();
	}
	
	/**
	 * A missing meta-data bundle makes getString throw on null, which is caught and logged. A
	 * bundle that exists but has no such key falls back to the default without logging.
	 */
	static String getNotificationIconName (Context context) {
		try {
			android.content.pm.ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					  context.getPackageName(),
					  android.content.pm.PackageManager.GET_META_DATA);
			Bundle data = ai.metaData;
			String name = data.getString("com.outplay.cocoskit.notificationposter.icon");
			if (name != null) {
				return name;
			}
		} catch (Exception ex) {
			Log.e("NotificationPoster", "You should define a notification icon name using meta-data key=com.outplay.cocoskit.notificationposter.icon");
		}
		return iconName;
	}
	
	static NotificationManager getNotificationManager()
	{
		return (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * soundpath must not be null because its length is read. An empty string posts the
	 * notification without any sound of its own.
	 */
	public static void postNotification(Context context, int nid, String title, String body, String soundpath, String metadata, int badgeCount) {
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String name = getNotificationIconName(context);
		Resources r = context.getResources();
		// Resources.getIdentifier returns 0 when no drawable with that name exists in the package.
		int identifier = r.getIdentifier(name, "drawable", context.getPackageName());
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(identifier)
			.setContentTitle(title)
			.setContentText(body)
			.setContentIntent(createIntentForLaunchingApp(context, nid, metadata))
			.setNumber(badgeCount);
		
		if (soundpath.length() > 0) {
			// The asset sound plays at once through a MediaPlayer when the notification is posted,
			// and the player is released when it finishes. Only if the asset cannot be opened does
			// the notification carry the system default sound.
			MediaPlayer mp = new MediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			try {
				AssetFileDescriptor afd = context.getAssets().openFd(soundpath);
				long  offset = afd.getStartOffset();
				long  length = afd.getLength();
				FileDescriptor fd = afd.getFileDescriptor();
				mp.setDataSource(fd, offset, length);
				afd.close();
				mp.prepare();
				mp.start();
			} catch (IOException e) {
				// The player never started, so its completion listener will not fire and it has to
				// be released here.
				mp.release();
				e.printStackTrace();
				Log.d("NotificationPoster", "Could not find sound file at path " + soundpath);
				Log.d("NotificationPoster", "Using default system sound");
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
		}
		
		// Posting again with an nid that is still shown replaces that notification.
		nm.notify(nid, builder.build());
	}
}
