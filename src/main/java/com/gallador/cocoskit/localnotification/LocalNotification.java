/*
 * Schedules local notifications as AlarmManager alarms whose PendingIntents start
 * LocalNotificationPosterService with the notification's text, sound, ID and metadata as extras.
 * Each scheduled entry's request code and message are appended to a JSON string in the
 * "LocalNotifications" preferences. cancelAllLocalNotifications reads that list to rebuild
 * matching PendingIntents and cancel their alarms. When the app is opened from a notification, its
 * metadata is passed to the native didReceiveLocalNotification.
 */
package com.gallador.cocoskit.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.gallador.ogk.ActivityLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification 
{
	private static final String LOG_TAG = "NOTIFICATIONS_JAVA";	
	
	public static boolean supportsLocalNotifications()
	{
		return true;
	}
	
	public static void createLocalNotification(int id, int time, int interval, String body, String sound, String metadata)
	{
		final Context context = ActivityLocator.getActivity().getApplicationContext();

		// The request code that identifies the PendingIntent. The same body and time give the same
		// code, so FLAG_UPDATE_CURRENT reuses that PendingIntent and the new alarm replaces the
		// earlier one.
		int hcode = body.hashCode() ^ time;
		//use the hash code if notificationID is -1
		if (id == -1)
			id = hcode;
		
		Intent posterIntent = new Intent(context, LocalNotificationPosterService.class);
		
		posterIntent.putExtra("Title", ActivityLocator.getActivityExt().getAppDisplayName());
		posterIntent.putExtra("Message", body);
		posterIntent.putExtra("SoundFile", sound);
		posterIntent.putExtra("ID", id);
		posterIntent.putExtra("Metadata", metadata);
		
		PendingIntent pendingIntent = PendingIntent.getService(context, hcode, posterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		//Preferences will be used for storing the pending intents. Might as well store them as a JSONArray for easy serialization
		SharedPreferences prefs = ActivityLocator.getActivity().getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
		JSONObject intentArray;
		SharedPreferences.Editor ed = prefs.edit();	
		
		String intentArrayString = prefs.getString("intentArray", "");
		if (intentArrayString.isEmpty())
		{
			//Create a fresh JSON array of intents
			intentArray = new JSONObject();	
		}
		else
		{
			try {
				intentArray = new JSONObject(intentArrayString);
			} catch (JSONException e) {
				intentArray = new JSONObject();	
				e.printStackTrace();
			}
		}
		
		//Add the intent and info about it to the intentArray
		JSONObject intentInfo = new JSONObject();
		
		try {
			intentInfo.put("requestCode", hcode);
			intentInfo.put("message", body);
			
			// accumulate stores the first entry as a plain object and turns the key into an array
			// on the second call. A repeated request code is appended again rather than merged.
			intentArray.accumulate("intentArray", intentInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//Store it in shared prefs
		ed.clear();
		// clear() above wiped every key in this preferences file, so the rewritten string must
		// carry the old entries plus the new one.
		ed.putString("intentArray", intentArray.toString());
		ed.commit();		
			
		// Schedule repeats for day, week, month.
		long repeatInterval = 0;
		// Interval 1 repeats daily, 2 weekly and 3 every 30 days. Any other value, 0 included,
		// leaves repeatInterval at 0 and schedules a single alarm.
		switch (interval)
		{
		case 1:
			repeatInterval = AlarmManager.INTERVAL_DAY;
			break;
		case 2:
			repeatInterval = AlarmManager.INTERVAL_DAY * 7;
			break;
		case 3:
			repeatInterval = AlarmManager.INTERVAL_DAY * 30;
			break;
		}
		
		AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// time is in seconds and is widened before multiplying. For example, 1,700,000,000 s
		// becomes 1,700,000,000,000 ms, far beyond int's 2,147,483,647.
		long timeInMillisecs = ((long)time) * 1000l;
		if (repeatInterval > 0)
		{
			// RTC fires on wall-clock time without waking the device, and the inexact variant lets
			// the system shift delivery.
			alarmmanager.setInexactRepeating(AlarmManager.RTC, timeInMillisecs, repeatInterval, pendingIntent);
		}
		else
		{
			alarmmanager.set(AlarmManager.RTC, timeInMillisecs, pendingIntent);
		}
	}

	public static void cancelAllLocalNotifications()
	{
		final Activity mActivity = ActivityLocator.getActivity();
		
		NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notifications already shown. The loop below stops alarms that have not fired
		// yet.
		notificationManager.cancelAll();
		
		AlarmManager alarmmanager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		
		//Get list of pending intents, 
		//build a matching intent, and remove it using them
		SharedPreferences prefs = mActivity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
		String intentArrayString = prefs.getString("intentArray", "");
		if (!intentArrayString.isEmpty())
		{
			JSONObject intentArray;			
			try {
				// A parse failure leaves an empty object, so onlyIntentArray stays null, nothing
				// is cancelled, and the stored string is kept.
				intentArray = new JSONObject(intentArrayString);
			} catch (JSONException e) {
				intentArray = new JSONObject();	
				e.printStackTrace();
			}
			
			JSONArray onlyIntentArray = intentArray.optJSONArray("intentArray");
			// accumulate() stores a single entry as an object, not an array
			if (onlyIntentArray == null && intentArray.optJSONObject("intentArray") != null)
			{
				onlyIntentArray = new JSONArray();
				onlyIntentArray.put(intentArray.optJSONObject("intentArray"));
			}
			if (onlyIntentArray != null)
			{
				for (int i = 0; i < onlyIntentArray.length(); ++i)
				{
					JSONObject currentInfo = onlyIntentArray.optJSONObject(i);

					int requestCode = currentInfo.optInt("requestCode");
					String message = currentInfo.optString("message");
					
					Intent posterIntent = new Intent(ActivityLocator.getAppContext(), LocalNotificationPosterService.class);
					posterIntent.putExtra("Title", ActivityLocator.getActivityExt().getAppDisplayName());
					// Extras take no part in PendingIntent matching, so the alarm is found by the
					// service class and the requestCode alone.
					posterIntent.putExtra("Message", requestCode);
					posterIntent.putExtra("ID", message);
					alarmmanager.cancel(PendingIntent.getService(ActivityLocator.getAppContext(), requestCode, posterIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				
				SharedPreferences.Editor ed = prefs.edit();
				// Runs only after a list was found, dropping every stored entry once its alarm is
				// cancelled.
				ed.clear();
				ed.commit();
			}
		}
	}
	
	//-----------------------------------------------------------------//
	public static void onAppLaunchedWithNotificationIntent(Intent intent)
	{
		Log.d(LOG_TAG, "onAppLaunchedWithNotificationIntent");
		
		Bundle extras = intent.getExtras();
		String notificationMetadata = extras.getString("NotificationMetadata");			
		// Hands the stored metadata string to native code.
		didReceiveLocalNotification(notificationMetadata);
	}
	public static native void didReceiveLocalNotification(String metadata);
}
