/*
 * Bridges a Unity game to native Android. Init records which GameObject and method receive button
 * results. ShowMessage builds a modal dialog on the UI thread, and each button press is reported
 * back through NotifyUnityGameObj as "0", "1" or "2". Only one dialog is tracked at a time in
 * previousDialogInstance, and showing a new one first closes the old one. ScheduleNotification and
 * CancelNotification arm and disarm AlarmManager alarms that fire AndroidNotificationBroadcaster,
 * keyed by the notification text.
 */
package com.draviro.messagescontroller;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Locale;

/*
 * Plugin for Android message (Dialog) creation using the Platform SDK
 *
 */
public class AndroidMessagesController
{
	/**
	 * Unity method invoked with the button index; while this is empty, NotifyUnityGameObj sends
	 * nothing.
	 */
	protected static String strOnButtonPressedAction = "";
	protected static String strButtonActionsGameObjName = "";

	/**
	 * Dialog on screen as far as this class knows; it is read and written on the UI thread and
	 * cleared once answered or replaced.
	 */
	protected static Dialog previousDialogInstance = null;
	static Dialog currentDialog;

	/**
	 * Both values must be non-empty for button results to reach Unity; calling again sends later
	 * results to the new target.
	 */
	public static void Init(String buttonActionsGameObjName, String onButtonPressedAction)
	{
		strButtonActionsGameObjName = buttonActionsGameObjName;
		strOnButtonPressedAction = onButtonPressedAction;
	}

	public static void ShowMessage(String title,
			String message,
			String strCancelButton,
			String strOkButton,
			String strNeutralButton)
	{
		Resources res = UnityPlayer.currentActivity.getResources();
		// Resource ids are looked up by name in the app package on the calling thread;
		// getIdentifier returns 0 for a missing name, which matters only for the three-button
		// layout.
		final int id_customnativedialog = res.getIdentifier("customnativedialog", "layout", UnityPlayer.currentActivity.getPackageName());
		final int id_message = res.getIdentifier("message", "id", UnityPlayer.currentActivity.getPackageName());
		
		final int id_positiveButton = res.getIdentifier("positiveButton", "id", UnityPlayer.currentActivity.getPackageName());
		final int id_negativeButton = res.getIdentifier("negativeButton", "id", UnityPlayer.currentActivity.getPackageName());
		final int id_neutralButton = res.getIdentifier("neutralButton", "id", UnityPlayer.currentActivity.getPackageName());
		
		// We have to delegate this work to the UI thread
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// A still-open previous dialog is closed before the new one is built.
				if(previousDialogInstance != null)
				{
					// This is an exact class check, so a three-button plain Dialog is just
					// dismissed without telling Unity.
					if(previousDialogInstance.getClass() == AlertDialog.class)
					{
						// "Clicking" the Cancel button on the previous AlertDialog triggers
						// the corresponding Unity action. That is, equivalent to the user
						// having pressed the button.
						AlertDialog prevAlertDialog = (AlertDialog)previousDialogInstance;
						Button cancelButton = prevAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						if(cancelButton != null)
							cancelButton.performClick();
					}

					previousDialogInstance.dismiss();
					previousDialogInstance = null;
				}

				// Without neutral text a standard AlertDialog is used, and a button whose text is
				// null or empty is left out entirely.
				if(strNeutralButton == null || strNeutralButton.length() == 0)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
					alertDialogBuilder.setTitle(title);
					alertDialogBuilder.setMessage(message);
					// Non-cancelable, so the back key or an outside tap can't close it without a
					// button press.
					alertDialogBuilder.setCancelable(false);
					if(strCancelButton != null && !"".equals(strCancelButton))
					{
						alertDialogBuilder.setNegativeButton(strCancelButton, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								NotifyUnityGameObj("0", dialog);
							}
						});
					}
					if(strOkButton != null && !"".equals(strOkButton))
					{
						alertDialogBuilder.setPositiveButton(strOkButton, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								NotifyUnityGameObj("1", dialog);
							}
						});
					}
					currentDialog = alertDialogBuilder.create();
				}
				else
				{
					// With neutral text the "customnativedialog" layout supplies all three
					// buttons, and they are shown even when the cancel or ok text is empty.
					currentDialog = new Dialog(UnityPlayer.currentActivity);
					currentDialog.setCancelable(false);
		
					currentDialog.setTitle(title);
					
					LinearLayout layout = (LinearLayout)LayoutInflater.from(UnityPlayer.currentActivity).inflate(id_customnativedialog, null);
					
					TextView tv = layout.findViewById(id_message);
					tv.setText(message);
					Button negativeButton = layout.findViewById(id_negativeButton);
					negativeButton.setText(strCancelButton);
					
					negativeButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v) 
						{
							NotifyUnityGameObj("0", currentDialog);
							currentDialog.dismiss();
						} 
					});
					
					Button positiveButton = layout.findViewById(id_positiveButton);
					positiveButton.setText(strOkButton);
					
					positiveButton.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							NotifyUnityGameObj("1", currentDialog);
			            	currentDialog.dismiss();
						}
					});
					
					Button neutralButton = layout.findViewById(id_neutralButton);
					neutralButton.setText(strNeutralButton);
					
					neutralButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
			            	NotifyUnityGameObj("2", currentDialog);
			            	currentDialog.dismiss();
						}
					});
					
					currentDialog.setContentView(layout);
				}

				currentDialog.show();
				// Stored so that the next ShowMessage call or a button press can find this dialog.
				previousDialogInstance = currentDialog;
			
			}
		} ); 

		return;
	}

	/**
	 * The alarm fires time seconds from now; for example, time 90 adds 90 seconds to the current
	 * wall clock. The long is narrowed to int, so only values within int range keep their meaning.
	 */
	public static void ScheduleNotification(String title, String contents, long time) throws PackageManager.NameNotFoundException
	{
		Context unityContext = UnityPlayer.currentActivity.getApplicationContext();
		
		Intent alarmIntent = new Intent(unityContext, AndroidNotificationBroadcaster.class);
		// Request code is 0 and extras are ignored when PendingIntents are matched, so this
		// category is what tells alarms apart. Two notifications with the same text share one
		// alarm, and FLAG_CANCEL_CURRENT lets the later one replace the earlier.
		alarmIntent.addCategory("Frozen_" + contents);
		alarmIntent.putExtra("notifContentTitle", title);
		alarmIntent.putExtra("notifContentText", contents);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(unityContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar c = Calendar.getInstance();
		
		c.add(Calendar.SECOND, (int)time);
		
		// Schedule the alarm!
		long firstTime = c.getTimeInMillis();

		AlarmManager alarmManager = (AlarmManager)unityContext.getSystemService(Context.ALARM_SERVICE);

		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, alarmPendingIntent);
		return;
	}

	/**
	 * Rebuilds an intent with the same component and category as ScheduleNotification so the alarm
	 * matches without its extras; contents must equal the scheduled text exactly.
	 */
	public static void CancelNotification(String contents)
	{
		Context unityContext = UnityPlayer.currentActivity.getApplicationContext();
		
		Intent alarmIntent = new Intent(unityContext, AndroidNotificationBroadcaster.class);
		alarmIntent.addCategory("Frozen_" + contents);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(unityContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)unityContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmPendingIntent);
	}

	public static String GetLocaleCountry()
	{
		// Returns the default locale's country code, which is empty when the locale has no
		// country.
		return Locale.getDefault().getCountry();
	}

	/*
	 * Sends back info on what option as selected by the user to Unity. Expected values coming back
	 * are:
	 *
	 * 0 <= Cancel button was touched/pressed
	 * 1 <= Ok button was touched/pressed
	 * 2 <= Neutral button was touched/pressed
	 */
	protected static void NotifyUnityGameObj(String buttonIndex, DialogInterface dialog)
	{
		// Results are dropped until Init has set both names.
		if(	!"".equals(strButtonActionsGameObjName) && !"".equals(strOnButtonPressedAction) )
		{
			UnityPlayer.UnitySendMessage(strButtonActionsGameObjName, strOnButtonPressedAction, buttonIndex);
			// Clearing this keeps the next ShowMessage from cancelling a dialog already answered.
			// A replaced dialog's cancel arrives after its successor is kept, so only the answered one is cleared.
			if(previousDialogInstance == dialog)
				previousDialogInstance = null;
		}

		return;
	}
}
