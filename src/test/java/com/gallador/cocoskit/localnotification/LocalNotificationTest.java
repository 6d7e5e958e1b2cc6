/*
 * Schedules local notifications through LocalNotification and checks four things: the alarms, the
 * saved list of intents, the notification posted when an alarm fires, and the metadata handed to
 * native code when the game opens from that notification. NotificationPoster is also called
 * directly for the sound, metadata and clearing cases.
 */
package com.gallador.cocoskit.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.gallador.aliencreeJJ.common.R;
import com.gallador.cocoskit.util.NotificationPoster;

import gametest.GameTest;
import gametest.Natives;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

public class LocalNotificationTest extends GameTest {
	/**
	 * One day in milliseconds, 86,400,000; the weekly interval is 7 of these and the monthly one
	 * 30.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void schedulesOnceDailyWeeklyMonthlyAndCancelsAll() throws Exception {
		launch();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The second argument becomes the trigger time multiplied by 1000; for example, 2000 gives
		// 2,000,000 ms. The third argument picks no repeat, daily, weekly or monthly.
		LocalNotification.createLocalNotification(7, 1000, 0, "once", "", "m0");
		LocalNotification.createLocalNotification(-1, 2000, 1, "daily", "", "m1");
		LocalNotification.createLocalNotification(8, 3000, 2, "weekly", "", "m2");
		LocalNotification.createLocalNotification(9, 4000, 3, "monthly", "", "m3");

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(4, scheduled.size());
		long[] intervals = { 0, DAY, 7 * DAY, 30 * DAY };
		for (int i = 0; i < 4; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = findAlarm(scheduled, (i + 1) * 1000000L);
			assertEquals(intervals[i], alarm.getIntervalMs());
			// Every alarm uses AlarmManager.RTC, the wall-clock type that does not wake the
			// device.
			assertEquals(AlarmManager.RTC, alarm.getType());
		}
		Intent daily = shadowOf(findAlarm(scheduled, 2000000L).operation).getSavedIntent();
		// With id -1 the notification ID is derived: the message's hashCode XORed with the time
		// argument, 2000.
		assertEquals("daily".hashCode() ^ 2000, daily.getIntExtra("ID", 0));
		// The title is the app's display name, not any value passed in.
		assertEquals("Game", daily.getStringExtra("Title"));
		assertEquals("m1", daily.getStringExtra("Metadata"));

		// Each scheduled intent is also saved as JSON in shared preferences.
		// cancelAllLocalNotifications removes all four alarms and then empties this entry.
		String stored = activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).getString("intentArray", "");
		assertEquals(4, new JSONObject(stored).getJSONArray("intentArray").length());
		LocalNotification.cancelAllLocalNotifications();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("", activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).getString("intentArray", ""));
	}

	/**
	 * Alarms are matched by exact trigger time; if none is at that time, the test fails.
	 */
	static ShadowAlarmManager.ScheduledAlarm findAlarm(List<ShadowAlarmManager.ScheduledAlarm> alarms, long triggerAt) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			if (alarm.getTriggerAtMs() == triggerAt) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm at " + triggerAt);
	}

	@Test
	public void alarmPostsNotificationThatLaunchesTheGameWithMetadata() {
		launch();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each MediaPlayer as it is created, to check that the sound player ends in the
		// END state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A sound file that cannot be found still gives the default notification sound.
		LocalNotification.createLocalNotification(5, 1000, 0, "Your energy is full", "missing.ogg", "energy");
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		// The service is run by hand on the intent that the alarm would deliver.
		Robolectric.buildService(LocalNotificationPosterService.class, alarm).create().get().onHandleIntent(alarm);

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getNotification(5);
		assertEquals("Game", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", posted.extras.getString(Notification.EXTRA_TEXT));
		// The icon is the app's own drawable, and the notification ID is the first argument, 5.
		assertEquals(R.drawable.icon, posted.icon);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), posted.sound);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("energy", open.getStringExtra("NotificationMetadata"));

		controller.pause().stop().destroy();
		// Launching with the notification's intent passes its metadata to native code; a new
		// intent on the running activity does the same with its own value.
		launch(open);
		assertEquals("energy", Natives.last("didReceiveLocalNotification").arg(0));
		controller.newIntent(new Intent(open).putExtra("NotificationMetadata", "again"));
		assertEquals("again", Natives.last("didReceiveLocalNotification").arg(0));

		// Here the notification gets no sound, and null metadata leaves the extra out of the
		// launch intent.
		NotificationPoster.postNotification(activity, 6, "t", "quiet", "", null, 0);
		Notification quiet = shadowOf(manager).getNotification(6);
		assertNull(quiet.sound);
		assertEquals(false, shadowOf(quiet.contentIntent).getSavedIntent().hasExtra("NotificationMetadata"));
		// Posting the same ID again replaces the notification, this time with metadata.
		NotificationPoster.postNotification(activity, 6, "t", "quiet", "", "later", 0);
		assertEquals("later", shadowOf(shadowOf(manager).getNotification(6).contentIntent).getSavedIntent().getStringExtra("NotificationMetadata"));
		// Clearing one ID removes just that notification; clearing all leaves none.
		NotificationPoster.clearNotification(5);
		assertNull(shadowOf(manager).getNotification(5));
		NotificationPoster.clearAllNotifications();
		assertEquals(0, shadowOf(manager).size());
	}
}
