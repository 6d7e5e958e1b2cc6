package com.gallador.cocoskit.localnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gallador.cocoskit.util.NotificationPoster;

/** An {@link IntentService} subclass that posts a notification built from
 * the extras of each intent it handles, on a separate handler thread.
 */
public class LocalNotificationPosterService extends IntentService 
{
	public LocalNotificationPosterService() 
	{
		super("LocalNotificationPosterService");
	}

	@Override
		protected void onHandleIntent(Intent intent)
		{
			Log.d("LocalNotificationPosterService", "onHandleIntent @" + Long.toString(System.currentTimeMillis() / 1000L));

			Bundle extras = intent.getExtras();
			
			int nID = extras.getInt("ID");
			String title = extras.getString("Title");
			String message = extras.getString("Message");
			String path = extras.getString("SoundFile");
			String metadata = extras.getString("Metadata");

			NotificationPoster.postNotification(getApplicationContext(), nID, title, message, path, metadata, 0);	
		}

}
