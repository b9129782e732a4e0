/*
 * Runs a queue of local notifications kept in the app's SharedPreferences as a JSON array whose
 * entries hold "time", "title", "alert" and "reload". getAlarm reads the entry at the
 * "localpushindex" cursor, stores its delay and text under "time", "title" and "alert", and moves
 * the cursor; triggerAlarm then sets a wake-up alarm that broadcasts back to this receiver.
 * onReceive may show the stored text, then calls getAlarm and triggerAlarm again, so each alarm
 * schedules the next until the queue is used up. resetAlarm cancels the pending alarm and empties
 * the queue, and resumeAlarm clears the shown notification and badge.
 */
package com.zalvovan.boongjp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends BroadcastReceiver 
{
	private static final String TAG = "AlarmService";
	
	// Code definition
	private static final int REQUESTCODE = 305693473;

	
	// Reset AlarmService
	public static void resetAlarm(Context context)
	{
		Log("resetAlarm");
		// Cancelling comes before clearing, so no alarm set from the old queue is left to fire.
		stopAlarm(context);
		initAlarm(context);
	}
	
	// Init AlarmService
	public static void onCreate(Context context)
	{
		Log("onCreate");
		// Only resets; nothing is scheduled until startAlarm runs after "localpushsize" and
		// "localpushjson" have been filled.
		resetAlarm(context);	
	}
	
	
	// Resume AlarmService
	public static void resumeAlarm(Context context)
	{
		Log("onResume");

		// Cancels only the local notification id; remote pushes posted under id 3 stay in the
		// status bar.
		LocalPushService.removeStatusBarNotify(context, LocalPushService.NOTIFY_ID);
		LocalPushService.removeBadge(context);
	}
	
	public static void initAlarm(Context context)
	{
		Log("initAlarm");
		
		SharedPreferences sp = context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// A size of 0 makes getAlarm return false until the queue is written again.
		editor.putInt("localpushsize", 0);
		editor.putInt("localpushindex", 0);
		editor.putString("localpushjson", null);
		
		// commit writes synchronously, so a getAlarm call right after sees the cleared values.
		editor.commit();
	}
	
	// Start Alarm
	public static void startAlarm(Context context) 
	{
		Log("startAlarm");
		
		// Schedules only when getAlarm found and stored an entry.
		if (getAlarm(context))
			triggerAlarm(context);
	}
	
	public static Boolean getAlarm(Context context)
	{
		Log("getAlarm");
		
		Boolean bret = false;
		
		SharedPreferences sp = context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// The cursor is the next entry's index; "localreloadpushindex" counts how many repeats of
		// that entry are still owed.
		int size = sp.getInt("localpushsize", 0);
		int index = sp.getInt("localpushindex", 0);
		int reloadpushindex = sp.getInt("localreloadpushindex", 0);
		
		// An empty queue, or a cursor past the last entry, ends the chain and returns false.
		if (size > 0 && index < size)
		{
			String strjsonpush = sp.getString("localpushjson", null);
			
			if (null == strjsonpush)
			{
				Log("json null");
			}
			else
			{
				int reload = 0;
				long time = 0;
				String title = null;
				String alert = null;
				
				// reload push
				if (reloadpushindex > 0)
				{
		    		try
					{
		    			JSONArray jsonarr = new JSONArray(strjsonpush);
		    			// An index outside the array makes get throw a JSONException, which the
		    			// catch below logs.
		    			JSONObject jsonobj = new JSONObject(jsonarr.get(index).toString());
		    			
		    			time = jsonobj.getLong("time");
		    			title = jsonobj.getString("title");
		    			alert = jsonobj.getString("alert");
					}
		    		catch (JSONException e)
		    		{
		    			Log(e.getMessage());
					}


		    		editor.putInt("localpushindex", index);
		    		// Example: an entry with reload 2 at index 0 sets the counter to 2 in the else
		    		// branch; the next call drops it to 1, and the call after that drops it to 0
		    		// and moves the cursor to 1, so that entry fires three times.
		    		reloadpushindex--;
		    		editor.putInt("localreloadpushindex", reloadpushindex);

		    		if (0 == reloadpushindex)
		    		{
			    		index++;
			    		editor.putInt("localpushindex", index);
		    		}
				}
				else
				{
		    		try
					{
		    			JSONArray jsonarr = new JSONArray(strjsonpush);
		    			JSONObject jsonobj = new JSONObject(jsonarr.get(index).toString());

		    			// Only a first read takes "reload"; repeat reads keep the counter that is
		    			// already running.
		    			reload = jsonobj.getInt("reload");
		    			time = jsonobj.getLong("time");
		    			title = jsonobj.getString("title");
		    			alert = jsonobj.getString("alert");
					}
		    		catch (JSONException e)
		    		{
		    			Log(e.getMessage());
					}
		    		
		    		// With reload 0 the cursor moves on at once, so the entry fires only once.
		    		if (reload > 0)
		    		{
			    		editor.putInt("localpushindex", index);
			    		editor.putInt("localreloadpushindex", reload);
		    		}
		    		else
		    		{
			    		index++;
			    		editor.putInt("localpushindex", index);
		    		}
				}
				
				// On a parse failure these are still written: time 0, and title or alert as null
				// or whatever was read before the failure.
				editor.putLong("time", time);
				editor.putString("title", title);
				editor.putString("alert", alert);
				
				editor.commit();
				
				Log(title);
				Log(alert);
				// "time" is a delay in milliseconds, so 90000 logs as "90 seconds".
				Log(Long.toString(time / 1000) + " seconds");
				
				// The result is true whenever the JSON string exists and the cursor is in range,
				// even if parsing failed.
				bret = true;
			}
		}
		else
		{
			Log("size 0");
		}
		return bret;
	}
	
	public static void triggerAlarm(Context context)
	{
		Log("triggerAlarm");
		
		SharedPreferences sp = context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE);
		
		long time = sp.getLong("time", 0);

		Intent intent = new Intent(context, AlarmService.class);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this code and updates its extras
        // rather than making a new one.
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUESTCODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         
        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
        // The stored time is relative, so an entry with time 60000 fires about one minute after
        // this call.
        time += System.currentTimeMillis();
		
        // Setting an alarm for an equal PendingIntent replaces any earlier one, so only one queue
        // alarm is ever pending; on newer API levels the system may deliver it later than
        // requested.
        am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}
	
	// Stop Alarm
    public static void stopAlarm(Context context) 
    {
		Log("stopAlarm");
		
        Intent intent = new Intent(context, AlarmService.class);
        // Flags 0 return the existing matching PendingIntent or make an equal one, either of which
        // cancel accepts.
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUESTCODE, intent, 0);
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }	
    

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log("onReceive");
	
		SharedPreferences sp = context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE);
		
		// Read before getAlarm below overwrites them with the next entry's text.
		String title 	= sp.getString("title",  null);
		String alert 	= sp.getString("alert",  null);
		
		if (false == Utility.IsEmpty(title) && false == Utility.IsEmpty(alert))
		{
			// Compares the package of the activity reported by Utility.getCurrentActivity with the
			// app's own package.
			String strPackage = Utility.getCurrentActivity(context).getPackageName();
			
			// Only notify when the game is not in the foreground
			if (!Const.PACKAGE_NAME.equals(strPackage))
			{
				// Clearing first resets the message counter, so the new notification and the badge
				// show 1.
				resumeAlarm(context);
				LocalPushService.createStatusBarNotify(context, title, alert, LocalPushService.NOTIFY_ID);
			}
			
			Log(title);
			Log(alert);
			
			// Loads and schedules the next entry; a missing title or alert skips this step and
			// stops the chain.
			if (getAlarm(context))
				triggerAlarm(context);
		}
			
	}
	
	private static void Log(String log)
	{
		// With Const.LOG false, this helper writes nothing.
		if (Const.LOG)
			Log.d(TAG, log);
	}
}
