/*
 * Receives the alarms armed by AndroidMessagesController.ScheduleNotification and posts a
 * notification built from their title and text extras; tapping the notification opens the app.
 * Delivery is skipped while the static isEnabled flag is false, and because the flag is static it
 * starts out true again whenever the process starts anew.
 */
package com.draviro.messagescontroller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AndroidNotificationBroadcaster extends BroadcastReceiver 
{
	
	public static boolean isEnabled = true;
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Log.i("[ALARM]", "Alarm was triggered!");
    	Log.i("[ALARM]", "isEnabled: " + isEnabled);
    	
    	if(!isEnabled) return;
    	
    	String packageName = context.getPackageName();
    	Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    	// CLEAR_TOP with SINGLE_TOP brings an already running launch activity forward instead of
    	// stacking a new copy.
    	launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
    	
    	Resources res = context.getResources();
    	// The icon is found by the drawable name "app_icon"; getIdentifier gives 0 if the app has
    	// none.
    	int iconResId = res.getIdentifier("app_icon", "drawable", packageName);
    	
    	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context) 
        .setSmallIcon(iconResId)
        .setContentIntent(notifPendingIntent)
        .setContentTitle(intent.getStringExtra("notifContentTitle"))
        .setContentText(intent.getStringExtra("notifContentText"))
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setAutoCancel(true);
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(0, notificationBuilder.build());
    }       
}
