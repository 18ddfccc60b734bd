/*
 * The start: a Unity game's part, played under Robolectric (mvn test -Dtest=Example). It prints
 * what reached Unity and the notification that was posted.
 */
package com.draviro.messagescontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric runs the Android framework on the JVM, so dialogs, alarms and notifications can be
 * inspected and driven by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void play() throws Exception
	{
		// Building the stub activity makes it UnityPlayer.currentActivity; its application context
		// reaches the system services and resources used below.
		Context app = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().getApplicationContext();
		AndroidMessagesController.Init("Menu", "OnButtonPressed");

		// With an empty third label this is a plain AlertDialog, and the tests expect Yes, the
		// positive button, to report 1.
		AndroidMessagesController.ShowMessage("Quit?", "Leave the game?", "No", "Yes", "");
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AndroidMessagesController.ShowMessage("Save?", "Save before leaving?", "No", "Yes", "Later");
		// A third label gives a custom layout, so its button is looked up by id name; the tests
		// expect it to report 2.
		int neutral = app.getResources().getIdentifier("neutralButton", "id", app.getPackageName());
		ShadowDialog.getLatestDialog().findViewById(neutral).performClick();

		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			System.out.println("Unity got " + item.msg);

		AndroidMessagesController.ScheduleNotification("Lives", "Your lives are full", 3600);
		AndroidMessagesController.ScheduleNotification("Chest", "Your chest is open", 60);
		// Cancelling goes by text, so only the Lives alarm is left and 1 is printed.
		AndroidMessagesController.CancelNotification("Your chest is open");
		AlarmManager alarms = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		System.out.println("Alarms left: " + shadowOf(alarms).getScheduledAlarms().size());
		// Sending the PendingIntent fires the alarm at once; after idling, the notification is
		// found under id 0.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("Country: " + AndroidMessagesController.GetLocaleCountry());
	}
}
