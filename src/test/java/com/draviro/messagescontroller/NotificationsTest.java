/*
 * Checks the alarm and notification path of AndroidMessagesController under Robolectric.
 * ScheduleNotification sets a wake-up alarm whose PendingIntent targets
 * AndroidNotificationBroadcaster and is keyed by the notification text. When that alarm fires, the
 * broadcaster posts a notification that opens the game. Each test builds the stub activity, keeps
 * shadows of the alarm and notification managers, and turns the broadcaster's static flag back on.
 */
package com.draviro.messagescontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private Context app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void start()
	{
		app = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().getApplicationContext();
		alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
		// isEnabled is static and disabledAlarmPostsNothing sets it to false, so it is set again
		// here or later tests would see no notifications.
		AndroidNotificationBroadcaster.isEnabled = true;
	}

	private static Intent intentOf(ScheduledAlarm alarm)
	{
		// The saved Intent is what the alarm would deliver, so the tests can check its component,
		// categories and extras.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private void fireAlarm() throws Exception
	{
		// Sending the PendingIntent by hand fires the alarm without waiting for its time; idling
		// the main looper then delivers the broadcast.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleSetsOneAlarmPerContents() throws Exception
	{
		// The current time plus 3600 s in milliseconds; the check below allows 5000 ms of slack
		// for the time spent scheduling.
		long inAnHour = Calendar.getInstance().getTimeInMillis() + 3600 * 1000;
		AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 3600);
		// Extras take no part in Intent matching, so the same text gives the same Frozen_
		// category. This call replaces the first alarm, which leaves one alarm with the newer
		// title Hearts.
		AndroidMessagesController.ScheduleNotification("Hearts", "Lives are full", 3600);
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		assertEquals(inAnHour, scheduled.get(0).triggerAtTime, 5000);
		Intent intent = intentOf(scheduled.get(0));
		assertEquals(AndroidNotificationBroadcaster.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.hasCategory("Frozen_Lives are full"));
		assertEquals("Hearts", intent.getStringExtra("notifContentTitle"));

		// A different text gives a different category, and so a second alarm.
		AndroidMessagesController.ScheduleNotification("Chest", "Chest is open", 60);
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void cancelRemovesOnlyThatAlarm() throws Exception
	{
		AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 3600);
		AndroidMessagesController.ScheduleNotification("Chest", "Chest is open", 60);
		AndroidMessagesController.CancelNotification("Chest is open");
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertTrue(intentOf(scheduled.get(0)).hasCategory("Frozen_Lives are full"));
	}

	@Test
	public void alarmPostsNotificationThatOpensTheGame() throws Exception
	{
		AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 60);
		fireAlarm();
		Notification notification = notifications.getNotification(0);
		assertEquals("Lives", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Lives are full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getIdentifier returns 0 when no app_icon drawable exists, so checking for non-zero keeps
		// the icon comparison from passing on a missing resource.
		int icon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, notification.getSmallIcon().getResId());
		// Masking tests only that one bit, so the notification closes when tapped, whatever other
		// flags are set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void disabledAlarmPostsNothing() throws Exception
	{
		AndroidNotificationBroadcaster.isEnabled = false;
		AndroidMessagesController.ScheduleNotification("Lives", "Lives are full", 60);
		fireAlarm();
		// With isEnabled false, firing the alarm leads to no notification at all.
		assertEquals(0, notifications.size());
	}
}
