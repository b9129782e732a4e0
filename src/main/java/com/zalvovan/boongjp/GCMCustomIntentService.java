/*
 * Handles incoming remote push messages by URL-decoding their "title" and "alert" extras. The
 * message becomes a status bar notification, a toast and a badge update only when both strings are
 * non-empty, isInGamePush accepts the intent and MainActivity reports that it is not running. The
 * notification count comes from LocalPushService.numMessages, so local and remote notifications
 * share one running number and badge.
 */
package com.zalvovan.boongjp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.net.URLDecoder;

import net.zalvovan.push.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService
{
	private static final String TAG = "GCMCustomIntentService";
	/**
	 * Made with the constructing thread's looper; the toast is posted to it rather than shown from
	 * within onMessage.
	 */
	Handler handler = new Handler();   
	
	public GCMCustomIntentService()
	{
		super();
	}
	
	// Returns the original value if it cannot be URL-decoded
	private String decodeString(String strValue) 
	{
		String returnValue = strValue;
		try 
		{
			// Example: "a%20b+c" decodes to "a b c"; a null or malformed value throws, and the
			// catch returns the input unchanged.
			returnValue = URLDecoder.decode(strValue, "UTF-8");
		} 
		catch (Exception e) {}
		return returnValue;
	}
	
	@Override
    protected void onMessage(Context context, Intent intent)
	{
        super.onMessage(context, intent);
        Log.i(TAG, "On Message");
 
        boolean bsub = isInGamePush(intent);
        boolean brunning = MainActivity.IsRunning();
 
        String title 	= decodeString(intent.getStringExtra("title"));
        String alert 	= decodeString(intent.getStringExtra("alert"));
        
        Log.i(TAG, "Title: " + title);
        Log.i(TAG, "Alert: " + alert);
        
		// Otherwise the message is only logged; while the game is running no notification is
		// shown.
		if ((false == Utility.IsEmpty(title) && false == Utility.IsEmpty(alert)) && bsub == true && brunning == false)
		{
			Intent contentIntent = new Intent(context, MainActivity.class);
			
			// Tapping brings an existing MainActivity forward instead of stacking a new one on
			// top.
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);

			int smallicon = R.drawable.app_icon_white;
			
			Notification noti = new NotificationCompat.Builder(context.getApplicationContext())
									.setContentTitle(title)
									.setContentText(alert)
									.setNumber(LocalPushService.numMessages.incrementAndGet())
									.setSmallIcon(smallicon)
									.setContentIntent(pIntent)
									.build();
			 
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults = Notification.DEFAULT_SOUND;
			 
			// Id 3 keeps remote pushes apart from local ones under LocalPushService.NOTIFY_ID, so
			// neither replaces the other, and resumeAlarm cancels only the local one.
			nm.notify(3, noti);
				
			// The Runnable can only capture final locals; the application context keeps the toast
			// from holding on to the service.
			final Context constcontext = context.getApplicationContext();
			final String constalert = alert;
			
			handler.post(new Runnable() 
			{  
				public void run() 
			     {  
					Toast.makeText(constcontext.getApplicationContext(), constalert, Toast.LENGTH_LONG).show();  
			     }  
			});
			
			// A failing badge broadcast is only printed, so the notification and toast still go
			// out.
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
		}
    }   
 }
