/*
 * Posts and clears the local notification kept under NOTIFY_ID, and keeps a running message count
 * that GCMCustomIntentService also raises. createStatusBarNotify raises the count, shows the
 * notification and a toast, and sends a badge broadcast with the new count; removeBadge resets the
 * count to zero and sends a zero badge. AlarmService calls removeStatusBarNotify and removeBadge
 * before each new notification and on resume, so the count restarts after the user returns.
 */
package com.zalvovan.boongjp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicInteger;

public class LocalPushService 
{
	private static final String TAG = "LocalPushService";
	public static final int NOTIFY_ID = 2;	// Notify ID of local push notifications
	/**
	 * Package-private so the remote push service shares it; incrementAndGet gives each
	 * notification its own number even when two arrive at once.
	 */
	static final AtomicInteger numMessages = new AtomicInteger(0);

	
	/**
	 * Every call posts under the same id, so a later local notification replaces the earlier one
	 * while its number keeps counting: two alarms before a resume show 1, then 2, with badge 2.
	 */
	public static void createStatusBarNotify(Context context, String title, String alert, int id)
	{
		Log("createStatusBarNotify: " + alert);
		
		Intent contentIntent = new Intent(context, MainActivity.class);
		
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);

		int smallicon = R.drawable.app_icon_white;
		
		Notification noti = new NotificationCompat.Builder(context.getApplicationContext())
								.setContentTitle(title)
								.setContentText(alert)
								.setNumber(numMessages.incrementAndGet())
								.setSmallIcon(smallicon)
								.setContentIntent(pIntent)
								.build();
		 
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.defaults = Notification.DEFAULT_SOUND;
		 
		nm.notify(LocalPushService.NOTIFY_ID, noti);
		
		// A failing badge broadcast is only printed, so the toast below still shows.
		try 
		{
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            badgeIntent.putExtra("badge_count", LocalPushService.numMessages.get());
            badgeIntent.putExtra("badge_count_package_name", Const.PACKAGE_NAME);
            badgeIntent.putExtra("badge_count_class_name", Const.PACKAGE_NAME + ".MainActivity");
			
            context.sendBroadcast(badgeIntent);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Toast.makeText(context.getApplicationContext(), alert, Toast.LENGTH_LONG).show();
	}

	/**
	 * Cancels whatever notification this app posted under the given id; nothing happens if none is
	 * showing.
	 */
	public static void removeStatusBarNotify(Context context, int id)
	{
		Log("removeStatusBarNotify");
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		
		notificationManager.cancel(id);
	}
	
	public static void removeBadge(Context context)
	{
		try 
		{
			// The counter is reset before the broadcast, so it stays at zero even if the broadcast
			// throws.
			numMessages.set(0);
			
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            badgeIntent.putExtra("badge_count", 0);
            badgeIntent.putExtra("badge_count_package_name", Const.PACKAGE_NAME);
            badgeIntent.putExtra("badge_count_class_name", Const.PACKAGE_NAME + ".MainActivity");
			
            context.sendBroadcast(badgeIntent);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void Log(String log)
	{
		if (Const.LOG)
			Log.d(TAG, log);
	}
}
