/*
 * Shares text and an optional image through an ACTION_SEND intent, either by the system chooser or
 * straight to the app of one named channel. It reports the outcome through the native callbacks
 * onShareLaunched and onShareFailed. Both entry points build the intent with getShareIntent, which
 * copies the image into the public Pictures directory and attaches the file URI of the copy.
 * shareOnChannel then pins the intent to the first installed activity whose package matches the
 * channel. When no activity matches, it reports failure and shows a toast on the UI thread.
 */
package com.gallador.cocoskit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareHelper {
	private static final String LOG_TAG = "SHARE_HELPER_JAVA";
	
	/**
	 * Implemented natively. onShareLaunched follows a successful startActivity, and onShareFailed
	 * receives a readable reason.
	 */
	public native static void onShareLaunched();
	public native static void onShareFailed(String failureReason);
	
	/**
	* Opens a chooser dialog to share the text and optional image with external applications installed on the device
	*/
	public static void share(String description, String imageURL) {
		// An image path without an extension throws IllegalArgumentException here, before any
		// callback is made. An image that can't be copied has been reported as a failure.
		Intent i = getShareIntent(description, imageURL);
		// A null intent means getShareIntent has already called onShareFailed, so returning here
		// avoids a second callback.
		if (i == null) {
			return;
		}
		try {
			Activity activity = ActivityLocator.getActivity();
			activity.startActivity(Intent.createChooser(i, activity.getTitle() + " Share"));
			onShareLaunched();
		} catch(ActivityNotFoundException activityNotFoundException) {
			activityNotFoundException.printStackTrace();
			onShareFailed("No Activity found to handle share intent");
		}
	}
	
	/**
	 * Shares the text and optional image directly with the app of the named channel
	 */
	
	public static void shareOnChannel(String description, String imageURL, String channelName) {
		TargetChannel channel;
		// valueOf needs the exact constant name, e.g. "TWITTER". A name such as "twitter", or
		// null, throws and is caught, and the method returns without calling either callback.
		try {
			channel = TargetChannel.valueOf(channelName);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		Intent i = getShareIntent(description, imageURL);
		if (i == null) {
			return;
		}
		// On success the intent now names an explicit component, so it opens that app with no
		// chooser.
		if(customiseIntentForChannel(i, channel)) {
			ActivityLocator.getActivity().startActivity(i);
			onShareLaunched();
		} else {
			onShareFailed("Share channel: " + channelName+ " not available");
			displayErrorToastForChannel(channel);
		}
	}
	
	/**
	 * The MIME type comes from the extension: "shots/win.png" gives "image/png" and "a.jpg" gives
	 * "image/jpg". With no image path the type is "text/plain".
	 */
	private static Intent getShareIntent(String description, String imageURL) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		if(imageURL != null && imageURL.length() > 0) {
			if(getFileExtension(imageURL).length() > 0) {
				shareIntent.setType("image/" + getFileExtension(imageURL));
				Uri imageUri = getUriForImagePath(imageURL);
				if (imageUri == null) {
					onShareFailed("Image " + imageURL + " could not be copied for sharing");
					return null;
				}
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			} else {
				throw new IllegalArgumentException("Wrong image file format passed to getShareIntent");
			}
		} else {
			shareIntent.setType("text/plain");
		}
		
		return shareIntent;
	}
	
	/**
	 * Lists the activities that accept the intent, in the order queryIntentActivities returns
	 * them. The first package that matches the channel's patterns wins and is set as the target.
	 * Returns false, leaving the intent unchanged, when none match.
	 */
	private static boolean customiseIntentForChannel(Intent shareIntent,
			TargetChannel channel) {
		Activity currentActivity = ActivityLocator.getActivity();
		PackageManager packManager = currentActivity.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
        boolean resolved = false;
        for(ResolveInfo resolveInfo: resolvedInfoList){
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String packageName = activityInfo.applicationInfo.packageName;
            boolean matchFound = false;
            switch(channel) {
            case TWITTER:
            	if(packageName.startsWith("com.twitter.android") || 
            			packageName.contains("com.amazon.unifiedsharetwitter")) {
            		matchFound = true;
            	}
            	break;
            case FACEBOOK:
            	if(packageName.contains("com.facebook.katana") || 
            			packageName.contains("com.amazon.unifiedsharefacebook")) {
            		matchFound = true;
            	}
            	break;
            default:
            	break;
            }

            if(matchFound){
                // Targets the matching activity by package and class name so startActivity opens
                // exactly that component.
                shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                resolved = true;
                break;
            }
        }

        if(!resolved) {
        	Log.d(LOG_TAG, "No suitable app component found for channel " + channel.toString());
        }
        return resolved;
	}

	/**
	 * Constant names are the strings that callers pass to shareOnChannel.
	 */
	enum TargetChannel {
		TWITTER, FACEBOOK
	}
	
	private static void displayErrorToastForChannel(final TargetChannel channel) {
		// Toasts must be shown on the UI thread, and this may be called from another thread.
		ThreadHelper.callOnUIThread(new Runnable() {

			@Override
			public void run() {
				String msg = "";
				switch(channel) {
				case TWITTER:
					msg ="Twitter application not found on device.";
					break;
				case FACEBOOK:
					msg = "Facebook application not found on device.";
				default:
					break;
				}
				
				Toast.makeText(ActivityLocator.getActivity(), msg, Toast.LENGTH_LONG).show();
				
			}
		});
	}
	
	/**
	 * Returns the text after the last '.', as long as that dot is not the first character. For
	 * example "a.png" gives "png", while ".png" and "noext" both give "". The case is kept, so
	 * "a.PNG" gives "PNG".
	 */
	private static String getFileExtension(String str) {
		int index = str.lastIndexOf('.');
		if(index > 0) {
			return str.substring(index + 1);
		} else {
			return "";
		}
	}
	
	private static String getImageNameFromFilePath(String str) {
		int index = str.lastIndexOf('/');
		// Only the text after the last '/' is kept, e.g. "img/a.png" gives "a.png". A path with no
		// '/' is the name itself.
		if(index >= 0) {
			return str.substring(index + 1);
		} else {
			return str;
		}
	}
	/**
	 * Copies the image into the public Pictures directory and returns the file URI of the copy, or
	 * null when the image can't be read or the copy can't be written
	 */
	private static Uri getUriForImagePath(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPreferQualityOverSpeed is only set from API level 10 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
		    options.inPreferQualityOverSpeed = true;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// decodeFile returns null for a missing or undecodable file, which makes the share fail.
		if (bitmap == null) {
			Log.e(LOG_TAG, "Could not decode the image at " + imagePath);
			return null;
		}
		String filename = getImageNameFromFilePath(imagePath);

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// The result is not checked. If the directory can't be made, opening the output stream
		// below throws FileNotFoundException and null is returned.
		dir.mkdir();
		// Only the file name is kept, so "img/a.png" and "other/a.png" both write Pictures/a.png
		// and the later copy overwrites the earlier.
		File file = new File(dir + File.separator + filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Only the exact lowercase extension "png" selects PNG. Any other, e.g. "jpg" or
			// "webp", is re-encoded as JPEG at quality 100.
			CompressFormat compressFormat = getFileExtension(imagePath).equals("png") ? CompressFormat.PNG : CompressFormat.JPEG;
			bitmap.compress(compressFormat, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			return null;
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			return null;
		}

		return Uri.fromFile(file);
	}

}
